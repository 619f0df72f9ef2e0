/*
 * Read-only pair of an amount and an icon, both set by Gson and never changed by the class.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Property change of a play answer, filled by Gson. num may be negative.
 */
public class CProp implements Serializable {
    private int num;
    private String icon;

    public int getNum() {
        return num;
    }

    public String getIcon() {
        return icon;
    }
}
