/*
 * Serializable pair of a head name and an image path. The static factories build the three fixed
 * heads with relative paths, and deserialized heads carry whatever the data holds.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Head image filled by Gson, or one of the three built-in heads.
 */
public class CHead implements Serializable {
    private String headImgName;
    private String headImgUrl;

    public String getHeadImgName() {
        return headImgName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    /**
     * There are no setters, so code builds heads only through this helper.
     */
    private static CHead head(String name, String url) {
        CHead head = new CHead();
        head.headImgName = name;
        head.headImgUrl = url;
        return head;
    }

    public static CHead boyHead() {
        // The path starts with "/", so UI.setHeadView resolves it through CUtils.getImageUrl
        // before loading.
        return head("男孩", "/common/img/1823.png");
    }

    public static CHead girlHead() {
        return head("女孩", "/common/img/1828.png");
    }

    public static CHead rabbitHead() {
        return head("小兔", "/common/img/rabbit.png");
    }
}
