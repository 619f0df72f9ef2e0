/*
 * Mutable Serializable bean for one grid item, with a setter for every field so code can build and
 * change items; it holds no logic.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Entry of the feature grid, built in code. resId is a drawable and idx the grid position.
 */
public class CFunc implements Serializable {
    private int id;
    private String name;
    /**
     * Stored as an int resource id rather than a url, so the image comes from the app's own
     * resources.
     */
    private int resId;
    /**
     * Set by whoever builds the item; nothing here checks that two items do not share a position.
     */
    private int idx;
    private boolean red;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }
}
