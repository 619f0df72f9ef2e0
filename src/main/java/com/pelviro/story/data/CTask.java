/*
 * Task record that Gson fills. status is the one field code can change later, through setStatus,
 * so a task can move from 2 to 3 locally without a new answer. The counts and award fields stay as
 * parsed.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Task filled by Gson. status 1 to do, 2 reward to claim, 3 done; type 6 is a share task.
 */
public class CTask implements Serializable {
    private long id;
    private int type;
    private int status;
    private String name;
    private String intro;
    private int hasNum;
    private int linkNum;
    private int awardNum;
    private String awardMenuName;
    /**
     * The share texts default to empty strings, so tasks that are not share tasks still give
     * non-null values from their getters.
     */
    private String shareImg = "";
    private String shareTxt = "";

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public int getHasNum() {
        return hasNum;
    }

    public int getLinkNum() {
        return linkNum;
    }

    public int getAwardNum() {
        return awardNum;
    }

    public String getAwardMenuName() {
        return awardMenuName;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareTxt() {
        return shareTxt;
    }
}
