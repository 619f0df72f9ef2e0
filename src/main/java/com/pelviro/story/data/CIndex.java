/*
 * Serializable chapter record with read-only getters. setSpecial is the only mutator; it marks the
 * one entry a list names after the list loads.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Chapter entry filled by Gson.
 */
public class CIndex implements Serializable {
    private long id;
    private long storyId;
    private String name;
    private int branchMark;
    private boolean needBuy;
    private boolean readLock;
    private String startSceneMark;
    private boolean special;

    public long getId() {
        return id;
    }

    public long getStoryId() {
        return storyId;
    }

    public String getName() {
        return name;
    }

    public int getBranchMark() {
        return branchMark;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }

    public boolean getReadLock() {
        return readLock;
    }

    public String getStartSceneMark() {
        return startSceneMark;
    }

    /**
     * Marks the chapter that the list answer names as its current one.
     */
    public void setSpecial(long chapterId) {
        // Recomputed on every call, so a call with another id clears the mark: with id 5,
        // chapterId 5 gives true and chapterId 6 gives false.
        this.special = id == chapterId;
    }
}
