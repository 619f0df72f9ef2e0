/*
 * Small image record: id and icon are fixed at construction, while the stretch rect and the size
 * are set afterwards and stay null and 0 until then.
 */
package com.pelviro.story.data;

import android.graphics.Rect;

/**
 * Image entry built in code: a banner with the book it opens, or a cover background whose rect
 * gives the nine-patch stretch lines.
 */
public class CImg {
    private long id;
    private String icon;
    private Rect rect;
    private int width;
    private int height;

    public CImg(long id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * Takes the four ints in Rect order. UI.set9PatchUrl reads a right or bottom of 0 or less as
     * an offset from the image's far edge.
     */
    public void setRect(int left, int top, int right, int bottom) {
        this.rect = new Rect(left, top, right, bottom);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
