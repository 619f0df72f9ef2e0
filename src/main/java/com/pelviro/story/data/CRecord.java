/*
 * Resume point of a story. Gson fills it from a saved record, or fromIndex builds one at a
 * chapter's start. toPlayData turns it into the play request used to continue. voicePoint is the
 * only field that can change after creation, through setVoicePoint. The remaining getters expose
 * ids and display fields.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Saved position of a story, filled by Gson with the keys that saveRecord sends. voicePoint is
 * the elapsed plot seconds at the voice voiceUrl, and currentVoicePoint the milliseconds into
 * that voice.
 */
public class CRecord implements Serializable {
    private long storyId;
    private long chapterId;
    private long plotId;
    private String sceneMark;
    private int voicePoint;
    private String voiceUrl = "";
    private int currentVoicePoint;
    private String storyName;
    private String chapterName;
    private String storyImg;
    private int hasChapterNum;
    private int totalChapterNum;
    private String updateTime;

    public long getStoryId() {
        return storyId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public long getPlotId() {
        return plotId;
    }

    public void setVoicePoint(int voicePoint) {
        this.voicePoint = voicePoint;
    }

    public String getStoryName() {
        return storyName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getStoryImg() {
        return storyImg;
    }

    public int getHasChapterNum() {
        return hasChapterNum;
    }

    public int getTotalChapterNum() {
        return totalChapterNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * A play request that resumes at this record's scene, voice and position.
     */
    public CExtra.Play toPlayData() {
        // Passes voicePoint, sceneMark, 0 and plotId to the Play constructor, then copies voiceUrl
        // and currentVoicePoint into the request's voiceUrl and voiceSeek. A record without a
        // saved voice gives voiceUrl as the empty string.
        CExtra.Play play = new CExtra.Play(voicePoint, sceneMark, 0, plotId);
        play.voiceUrl = voiceUrl;
        play.voiceSeek = currentVoicePoint;
        return play;
    }

    /**
     * A record at the start of the chapter.
     */
    public static CRecord fromIndex(CIndex index) {
        // Only storyId, chapterId and sceneMark are set here. plotId, voicePoint and
        // currentVoicePoint stay 0 and voiceUrl stays empty, so toPlayData on such a record starts
        // at the chapter's start scene with a seek of 0.
        CRecord record = new CRecord();
        record.storyId = index.getStoryId();
        record.chapterId = index.getId();
        record.sceneMark = index.getStartSceneMark();
        return record;
    }
}
