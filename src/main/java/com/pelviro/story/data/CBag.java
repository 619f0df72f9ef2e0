/*
 * Describes one bag item belonging to a story, filled from server data and read through getters.
 */
package com.pelviro.story.data;

import java.io.Serializable;

public class CBag implements Serializable {
    private long id;
    private String propertyIcon;
    private String propertyName;
    private String propertyRemark;
    private int propertyValue;
    private long storyId;

    /**
     * Local resource id set through setResId, kept apart from the server-provided fields.
     */
    private int resId;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public long getId() {
        return id;
    }

    public long getStoryId() {
        return storyId;
    }

    public int getPropertyValue() {
        return propertyValue;
    }

    public String getPropertyRemark() {
        return propertyRemark;
    }

    public String getPropertyIcon() {
        return propertyIcon;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
