/*
 * Singleton state for the chapter being played: the loaded CPlay, a cursor over its plots, the
 * voice segments of the current plot, seconds elapsed, the background image and a cached bag list.
 * setData resets the cursors and loads the first plot and the question voice. nextVoice walks the
 * segments and rolls over to nextPlot, which loads the next plot. saveTime records the position
 * once per segment through RecordData. A resume point given to setPlay takes effect when loadPlot
 * next runs with a non-empty voiceUrl, so it must come before setData. getBagList serves the bag
 * list from cache or over HTTP and emits Event.BagList.
 */
package com.pelviro.story.data;

import com.google.gson.Gson;
import com.pelviro.story.core.Events;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.network.HttpCallback;
import com.pelviro.story.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayData {
    /**
     * Keys for events; BagList carries the ArrayList of CBag.
     */
    public enum Event {
        BagList,
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and Java
     * class initialisation makes that happen once.
     */
    private static class SingletonInstance {
        private static final PlayData inst = new PlayData();
    }

    public static PlayData getInstance() {
        return SingletonInstance.inst;
    }

    public Events events = new Events();

    private CPlay play;

    /**
     * Resume point set by setPlay; loadPlot copies voicePoint into voiceSecond and searches for
     * voiceUrl among the segments.
     */
    private int voicePoint = 0;
    private String voiceUrl = "";
    private int voiceSeek = 0;
    private String sceneMark = "";

    /**
     * Counter behind isPlayUIShow; addPlayUI may take a negative count to remove one.
     */
    private int uiCount = 0;
    /**
     * Index into the plot list; it may pass the last plot, and getPlot then returns null.
     */
    private int plotIdx = 0;

    private String[] voiceList = new String[0];
    private int voiceIdx = 0;
    /**
     * Seconds credited to segments already finished in the current plot, or the resume offset.
     */
    private int voiceSecond = 0;
    private int totalSecond = 0;
    /**
     * Keeps the last non-empty background from a plot or choice, so it can outlive the plot that
     * set it.
     */
    private String bgImg = "";
    /**
     * Guard so saveTime records at most once per segment; nextVoice and setData clear it.
     */
    private boolean timeSaved = false;

    public int getVoicePoint() {
        return this.voicePoint;
    }

    public String getVoiceUrl() {
        return this.voiceUrl;
    }

    public int getVoiceSeek() {
        return this.voiceSeek;
    }

    public void setVoiceSeek(int value) {
        this.voiceSeek = value;
    }

    public String getSceneMark() {
        return this.sceneMark;
    }

    public boolean isPlayUIShow() {
        return this.uiCount > 0;
    }

    public void addPlayUI(int count) {
        this.uiCount += count;
    }

    public void resetPlayUI() {
        this.uiCount = 0;
    }

    public int getPlotIdx() {
        return this.plotIdx;
    }

    public void nextPlot() {
        // The atlas for the plot being left is requested before the index moves on.
        CPlot plot = getPlot();
        if (plot != null && plot.getLabelId() > 0)
            RecordData.getInstance().getAtlas(getStoryId(), plot.getLabelId());
        this.plotIdx++;
        // Clearing voiceUrl makes loadPlot start the new plot at segment 0 with voiceSecond 0
        // instead of searching for a resume segment.
        this.voiceUrl = "";
        loadPlot();
    }

    public void setPlay(CExtra.Play onPlay) {
        // Records the outgoing position before the resume fields are overwritten.
        saveTime();

        this.voicePoint = onPlay.voicePoint;
        this.voiceUrl = onPlay.voiceUrl;
        this.voiceSeek = onPlay.voiceSeek;
        this.sceneMark = onPlay.sceneMark;
    }

    public String getPlotVoice() {
        // Returns empty past the last segment, and also when no plot is loaded, since voiceList is
        // then empty.
        if (this.voiceIdx >= this.voiceList.length)
            return "";
        return this.voiceList[this.voiceIdx];
    }

    /**
     * Example: segments "a,b" at index 1 with duration 12; voiceSecond grows by 12, the index
     * becomes 2, which reaches the length, so nextPlot loads the next plot and resets voiceSecond
     * to 0.
     */
    public void nextVoice(int duration) {
        this.voiceSecond += duration;
        this.voiceIdx++;
        if (this.voiceIdx >= this.voiceList.length)
            nextPlot();
        // Cleared after any plot change, so the new segment can be saved.
        this.timeSaved = false;
    }

    public int getVoiceSecond() {
        return this.voiceSecond;
    }

    public int getTotalSecond() {
        return this.totalSecond;
    }

    public String getBgImg() {
        return this.bgImg;
    }

    public boolean isTimeSaved() {
        return this.timeSaved;
    }

    public void setTimeSaved() {
        this.timeSaved = true;
    }

    /**
     * Returns early on an already-saved segment, a missing story, chapter or plot, or an empty
     * segment name.
     */
    public void saveTime() {
        if (isTimeSaved()) return;
        long storyId = getStoryId();
        if (storyId == -1) return;
        long chapterId = getChapterId();
        if (chapterId == -1) return;
        CPlot plot = getPlot();
        if (plot == null) return;
        String voiceStr = getPlotVoice();
        if (voiceStr.isEmpty()) return;
        // The flag is set before the record call, so a repeat call during it records nothing.
        setTimeSaved();
        // Milliseconds are truncated to whole seconds; example: 4500 ms played with voiceSecond 30
        // gives 4 + 30 = 34.
        int second = AudioPlayer.getInstance().getCurrentTime() / 1000 + getVoiceSecond();
        RecordData.getInstance().saveTime(storyId, chapterId, plot.getId(), voiceStr, second);
    }

    /////////////////////////////////////////////////////// 数据模型 ///////////////////////////////////////////////////////
    private ArrayList<CBag> _bagList;
    /**
     * Cursor for nextProp; setData resets it to 0.
     */
    private int _propIdx = 0;
    private String questionVoice = "";
    private String reqSceneMark = "";
    private boolean storyEnd = false;

    /**
     * voiceUrl is not cleared here, so a resume point set just before by setPlay is honoured by
     * loadPlot.
     */
    public void setData(CPlay data) {
        _propIdx = 0;
        this.play = data;
        this.plotIdx = 0;
        this.storyEnd = false;
        this.timeSaved = false;
        // 如果剧情有道具变化，则清空当前背包数据
        List<CProp> changesPropList = data.getPlayerPropertyChangeList();
        if (changesPropList != null && !changesPropList.isEmpty()) {
            // Dropping the cache makes the next getBagList fetch from the server.
            clearBag();
        }

        loadPlot();
        loadQuestion();
    }

    /**
     * Only the play and the bag cache are dropped; plot and voice cursors keep their values until
     * the next setData.
     */
    public void clearData() {
        this.play = null;
        this._bagList = null;
    }

    public boolean isValid() {
        return this.play != null;
    }

    public List<CChoice> getChoices() {
        if (this.play == null) return null;
        return this.play.getChoiceVos();
    }

    public boolean isAudioStory() {
        if (this.play == null) return false;
        CBook book = this.play.getStory();
        if (book == null) return false;
        return book.getPatternType() == 2;
    }

    public String getStoryName() {
        if (this.play == null) return "";
        CBook book = this.play.getStory();
        if (book == null) return "";
        return book.getName();
    }

    /**
     * -1 stands for no story; saveTime checks for it.
     */
    public long getStoryId() {
        if (this.play == null) return -1;
        CBook book = this.play.getStory();
        if (book == null) return -1;
        return book.getId();
    }

    public CBook getBook() {
        if (this.play == null) return null;
        return this.play.getStory();
    }

    public CIndex getIndex() {
        if (this.play == null) return null;
        return this.play.getChapter();
    }

    public CProp nextProp() {
        if (this.play == null) return null;
        List<CProp> list = this.play.getPlayerPropertyChangeList();
        if (list == null || this._propIdx >= list.size()) return null;
        // Each change is returned once in list order; after the last one this returns null.
        return list.get(this._propIdx++);
    }

    public long getChapterId() {
        if (this.play == null) return -1;
        CIndex chapter = this.play.getChapter();
        if (chapter == null) return -1;
        return chapter.getId();
    }

    public String getChapterName() {
        if (this.play == null) return "";
        CIndex chapter = this.play.getChapter();
        if (chapter == null) return "";
        return chapter.getName();
    }

    public String getBeListenStr() {
        if (this.play == null) return "";
        return this.play.getBeListenStr();
    }

    public List<String> getBeListenHeadImgList() {
        if (this.play == null) return null;
        return this.play.getBeListenHeadImgList();
    }

    public void loadPlot() {
        // Cleared first, so getPlotVoice returns empty whenever no plot can be loaded.
        this.voiceList = new String[]{};
        if (this.play == null) return;
        List<CPlot> plotList = this.play.getPlotVos();
        if (plotList == null || plotList.size() <= this.plotIdx)
            return;
        CPlot plot = plotList.get(this.plotIdx);
        String bg = plot.getBackgroundImg();
        if (bg != null && !bg.isEmpty())
            this.bgImg = bg;
        // Full-width commas are turned into ASCII ones before splitting; example: "a，b,c" gives
        // ["a","b","c"]. An empty string gives one empty entry, which saveTime skips.
        String voiceStr = plot.getVoiceSplit().replaceAll("，", ",");
        this.voiceList = voiceStr.split(",");
        this.voiceIdx = 0;
        this.totalSecond = plot.getVoiceSecond();
        // On resume, voiceSecond starts at voicePoint even when no segment matches voiceUrl; the
        // index then stays at 0.
        if (!this.voiceUrl.isEmpty()) {
            this.voiceSecond = this.voicePoint;
            for (int i = 0; i < this.voiceList.length; ++i) {
                if (this.voiceUrl.equals(this.voiceList[i])) {
                    this.voiceIdx = i;
                    break;
                }
            }
        } else
            this.voiceSecond = 0;
    }

    public String getQuestionVoice() {
        return this.questionVoice;
    }

    public void loadQuestion() {
        this.questionVoice = "";
        if (this.play == null) return;
        List<CChoice> choiceVos = this.play.getChoiceVos();
        if (choiceVos == null || choiceVos.isEmpty()) {
            return;
        }

        for (int i = 0; i < choiceVos.size(); ++i) {
            CChoice choice = choiceVos.get(i);
            // Only the first choice of type 1 is used; later ones are ignored.
            if (choice.getType() == 1) {
                this.questionVoice = choice.getVoice();
                String bg = choice.getBackgroundImg();
                if (bg != null && !bg.isEmpty())
                    this.bgImg = bg;
                return;
            }
        }
    }

    public String nextChapterMark() {
        CPlot plot = lastPlot();
        if (plot == null) return "";
        // Only a last plot with endStatus 0 gives a next scene mark; any other status gives empty.
        if (plot.getEndStatus() != 0) return "";
        return plot.getNextSceneMark();
    }

    public String getReqSceneMark() {
        return this.reqSceneMark;
    }

    public void setReqSceneMark(String mark) {
        this.reqSceneMark = mark;
    }

    public CPlot getPlot() {
        if (this.play == null) return null;
        List<CPlot> plotList = this.play.getPlotVos();
        if (plotList == null || plotList.isEmpty()) return null;
        // Covers an index past the end after nextPlot, and a negative index.
        if (plotList.size() <= this.plotIdx || this.plotIdx < 0) return null;
        return plotList.get(this.plotIdx);
    }

    public CPlot lastPlot() {
        if (this.play == null) return null;
        List<CPlot> plotList = this.play.getPlotVos();
        if (plotList == null || plotList.isEmpty()) return null;
        return plotList.get(plotList.size() - 1);
    }

    public boolean isStoryEnd() {
        return this.storyEnd;
    }

    public void setStoryEnd() {
        this.storyEnd = true;
    }

    public void clearBag() {
        this._bagList = null;
    }

    public void getBagList(long storyId) {
        if (!isValid()) return;
        // A cache hit needs an empty list or a first entry whose storyId matches; the event is
        // then emitted at once, without a request.
        if (this._bagList != null &&
                (this._bagList.isEmpty() || this._bagList.get(0).getStoryId() == storyId)) {
            events.emit(Event.BagList, this._bagList);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("playerId", PlayerInfo.getInstance().getPlayerId());
            body.put("storyId", storyId);

            // The response is handled in this callback; a null "data" returns without emitting and
            // leaves the old cache in place.
            HttpRequest.getInstance().postRequest("story/playerProperty/list", body, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object data) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;

                        if (jsonObject.isNull("data")) {
                            return;
                        }
                        JSONArray bagArray = jsonObject.getJSONArray("data");

                        Gson gson = new Gson();
                        // The cache is replaced by a new list that is filled from the response and
                        // then emitted; any error is only printed.
                        _bagList = new ArrayList<>();
                        for (int i = 0; i < bagArray.length(); ++i) {
                            CBag cBag = gson.fromJson(bagArray.getString(i), CBag.class);
                            _bagList.add(cBag);
                        }

                        events.emit(Event.BagList, _bagList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
