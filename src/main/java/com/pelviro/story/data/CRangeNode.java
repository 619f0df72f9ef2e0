/*
 * Read-only pair of a range type and its display name, both set by Gson.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Range tab of a rank page, filled by Gson.
 */
public class CRangeNode implements Serializable {
    private int rangeType;
    private String name;

    public int getRangeType() {
        return rangeType;
    }

    public String getName() {
        return name;
    }
}
