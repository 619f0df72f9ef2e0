/*
 * Read-only holder of one play answer: Gson sets every field, and nothing in the class changes
 * them later. The list getters return the stored lists themselves, so a caller that edits one
 * edits the answer. Any list the response leaves out stays null.
 */
package com.pelviro.story.data;

import java.io.Serializable;
import java.util.List;

/**
 * One play answer filled by Gson: the story, the chapter, its plots, the choices that end it and
 * the property changes on the way.
 */
public class CPlay implements Serializable {
    private CBook story;
    private CIndex chapter;
    private List<CPlot> plotVos;
    private List<CChoice> choiceVos;
    private List<CProp> playerPropertyChangeList;
    private String beListenStr;
    private List<String> beListenHeadImgList;

    public CBook getStory() {
        return story;
    }

    public CIndex getChapter() {
        return chapter;
    }

    public List<CPlot> getPlotVos() {
        return plotVos;
    }

    public List<CChoice> getChoiceVos() {
        return choiceVos;
    }

    public List<CProp> getPlayerPropertyChangeList() {
        return playerPropertyChangeList;
    }

    public String getBeListenStr() {
        return beListenStr;
    }

    public List<String> getBeListenHeadImgList() {
        return beListenHeadImgList;
    }
}
