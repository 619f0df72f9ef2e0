/*
 * Serializable holder for one atlas entry as deserialized. status, storyId and hasNum have
 * setters, so an entry can be updated after it arrives; the other fields are read-only.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Atlas entry filled by Gson. status 1 means owned; starNum is 0 to 3.
 */
public class CAtlas implements Serializable {
    private long id;
    private String name;
    private String description;
    private int status;
    private long storyId;
    private int hasNum;
    /**
     * Read as an int with no setter; only the deserialized value is ever seen.
     */
    private int isPopup;
    /**
     * UI.setStars shows this many star children and hides the rest.
     */
    private int starNum;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public int getHasNum() {
        return hasNum;
    }

    public void setHasNum(int hasNum) {
        this.hasNum = hasNum;
    }

    public int getIsPopup() {
        return isPopup;
    }

    public int getStarNum() {
        return starNum;
    }
}
