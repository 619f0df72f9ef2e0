/*
 * Read-only shop item record set by Gson. icon defaults to the empty string, so a missing icon key
 * yields "" rather than null. The other text fields can still be null, and coinValue and bizType
 * default to 0.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Shop item filled by Gson. bizType 1 shows its name instead of its coin price.
 */
public class CShopItem implements Serializable {
    private long id;
    private String name;
    private String icon = "";
    private String memo;
    private String fromMemo;
    private int coinValue;
    private int bizType;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getMemo() {
        return memo;
    }

    public String getFromMemo() {
        return fromMemo;
    }

    public int getCoinValue() {
        return coinValue;
    }

    public int getBizType() {
        return bizType;
    }
}
