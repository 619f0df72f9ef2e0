/*
 * Holds one choice option of a scene, linking its sceneMark to a nextSceneMark, with optional
 * image, voice and status fields. The static factories build local choices from text or from a
 * default image.
 */
package com.pelviro.story.data;

import java.io.Serializable;

public class CChoice implements Serializable {
    private long id;
    private String name;
    private String icon;
    private String backgroundImg;
    private String sceneMark;
    private String nextSceneMark;

    private int type;

    private String voice;
    private int voiceSecond;
    
    private int status;
    private int defaultMark;

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * An image choice wins: a non-empty icon is returned, and otherwise the name text.
     */
    public String getContent() {
        if (icon != null && !icon.isEmpty()) {
            return icon;
        }
        return name;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public String getSceneMark() {
        return sceneMark;
    }

    public String getNextSceneMark() {
        return nextSceneMark;
    }

    public int getType() {
        return type;
    }

    public String getVoice() {
        return voice;
    }

    public int getVoiceSecond() {
        return voiceSecond;
    }

    public int getStatus() {
        return status;
    }

    public int getDefaultMark() {
        return defaultMark;
    }

    public static CChoice txtChoice(String txt, int status) {
        CChoice choice = new CChoice();
        choice.name = txt;
        choice.status = status;
        return choice;
    }

    /**
     * Sets only icon and status, so getContent returns the default image address.
     */
    public static CChoice imgChoice(int status) {
        CChoice choice = new CChoice();
        choice.icon = "http://cdn.example/head/default_head_img/default.png";
        choice.status = status;
        return choice;
    }
}
