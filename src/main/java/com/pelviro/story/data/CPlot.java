/*
 * Read-only plot record set by Gson. voiceSplit starts as an empty string, so a plot whose answer
 * leaves that key out still gives a string to split rather than null. In that case the other text
 * fields stay null and the numbers 0.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Plot filled by Gson. voiceSplit lists the plot's voice URLs, separated by commas.
 */
public class CPlot implements Serializable {
    private long id;
    private String sceneMark;
    private String nextSceneMark;
    private long labelId;
    private String backgroundImg;
    private String voiceSplit = "";
    private int voiceSecond;
    private int endStatus;

    public long getId() {
        return id;
    }

    public String getSceneMark() {
        return sceneMark;
    }

    public String getNextSceneMark() {
        return nextSceneMark;
    }

    public long getLabelId() {
        return labelId;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public String getVoiceSplit() {
        return voiceSplit;
    }

    public int getVoiceSecond() {
        return voiceSecond;
    }

    public int getEndStatus() {
        return endStatus;
    }
}
