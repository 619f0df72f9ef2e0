/*
 * Plain message record that Gson fills from server JSON, with getters that hand the values out.
 * img is the only field that can change after parsing, through setImg. Being Serializable, the
 * whole object can travel through Java serialization.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Message filled by Gson. content is a JSON text {text, imgList, voice}; a positive linkId
 * names the book that the message opens.
 */
public class CMessage implements Serializable {
    private long id;
    private String title;
    private String subTitle;
    private String img;
    private String content;
    private long linkId;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public long getLinkId() {
        return linkId;
    }
}
