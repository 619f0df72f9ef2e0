/*
 * Holds one award entry as read from server data, exposing its code, icon, type, type name and
 * amount through getters only, with no setters.
 */
package com.pelviro.story.data;

import java.io.Serializable;

public class CAward implements Serializable {
    private String code;
    private String icon;
    private int type;
    private String typeName;
    private int value;

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getValue() {
        return value;
    }
}
