/*
 * Read-only category record of id, name and icon path, with getters only and no logic.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Story category, filled by Gson.
 */
public class CLabel implements Serializable {
    private long id;
    private String name;
    private String icon;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
