/*
 * Checks PlayData's walk through a scene, a saved archive read back as a resume point, and
 * StoryData's handling of failed play answers. PlayData is a singleton shared with the app, so
 * each test first sets a position with setPlay and then loads plot data with setData. The
 * assertions then read which voice, background, question and next scene follow from that position.
 * The archive test takes its resume point from the request body that ApiServer recorded, so it
 * covers both the save and the read.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CPlay;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class PlayRulesTest extends AppTest {

    /**
     * The same instance the app uses, so whatever the tests set is what the app code reads.
     */
    private static final PlayData pd = PlayData.getInstance();

    /**
     * Gson parses these unquoted, single-quoted literals leniently into a CPlay, which replaces
     * the shared PlayData's plots and choices.
     */
    private static void setData(String play) {
        pd.setData(new Gson().fromJson(play, CPlay.class));
    }

    /** A plot plays voice by voice (full-width commas split too), then the next plot, then the question, then the next scene. */
    @Test
    public void voicesPlotsQuestionThenNextScene() {
        pd.setPlay(new CExtra.Play(0, "s1", 0, 0));
        setData("{plotVos:[{id:1,voiceSplit:'a，b',backgroundImg:'bg1'},{id:2,voiceSplit:'c',nextSceneMark:'s2'}],"
                + "choiceVos:[{type:2,name:'x'},{type:1,voice:'q',backgroundImg:'bgq'}]}");
        assertEquals("a", pd.getPlotVoice());
        // The background comes from the type-1 question, not from the first plot's bg1.
        assertEquals("bgq", pd.getBgImg());
        // Each nextVoice adds the given seconds to the plot's running count. b starts at 3, and c,
        // in a new plot, starts again at 0.
        pd.nextVoice(3);
        assertEquals("b", pd.getPlotVoice());
        assertEquals(3, pd.getVoiceSecond());
        pd.nextVoice(3);
        assertEquals("c", pd.getPlotVoice());
        assertEquals(0, pd.getVoiceSecond());
        pd.nextVoice(3);
        // Past the last voice of the last plot the plot voice is empty and the question's voice is
        // next. That plot's nextSceneMark gives s2.
        assertEquals("", pd.getPlotVoice());
        assertEquals("q", pd.getQuestionVoice());
        assertEquals("s2", pd.nextChapterMark());
        // A plot with endStatus 1 and no choices yields neither a question voice nor a next mark,
        // even though it carries a nextSceneMark.
        setData("{plotVos:[{id:3,voiceSplit:'d',endStatus:1,nextSceneMark:'s3'}]}");
        assertEquals("", pd.getQuestionVoice());
        assertEquals("", pd.nextChapterMark());
    }

    /** The archive that the app saves is read back as a record whose play data resumes at its voice, seconds and position. */
    @Test
    public void archiveResumesAtItsVoiceAndPosition() {
        // Saves story 101, chapter 1001, plot 10101 at scene s101_1, with voice b at 20 seconds
        // and a seek of 1500 ms.
        RecordData.getInstance().saveRecord(101, 1001, 10101, "s101_1", 1, 20, "b", 1500);
        Host.settle();
        // The archive is the latest request, and its JSON body begins at the first '{'.
        String sent = ApiServer.requests().get(ApiServer.requests().size() - 1);
        CExtra.Play play = new Gson().fromJson(sent.substring(sent.indexOf('{')), CRecord.class).toPlayData();
        assertEquals("s101_1", play.sceneMark);
        assertEquals(10101, play.plotId);
        pd.setPlay(play);
        // Plot 10101 holds a,b, and the resume lands on b rather than the plot's first voice.
        setData("{plotVos:[{id:10101,voiceSplit:'a,b'},{id:10102,voiceSplit:'c,b'}]}");
        assertEquals("b", pd.getPlotVoice());
        assertEquals(20, pd.getVoiceSecond());
        assertEquals(1500, pd.getVoiceSeek());
        pd.nextVoice(5);   // the resumed plot ends: the next one starts at its beginning
        assertEquals("c", pd.getPlotVoice());
        assertEquals(0, pd.getVoiceSecond());
    }

    /** A play answer "at the end" only tells so; any other failure also cancels the story. */
    @Test
    public void playAnswersOtherThanSuccess() {
        // Code 197001 with its message only shows a toast. The story is not ended and no service
        // is started.
        ApiServer.answerNext("story/configPlot/list", "197001", "已经是最后一个场景了");
        StoryData.getInstance().playStory(101, new CExtra.Play(0, "s101_1", 2, 0));
        Host.settle();
        assertEquals("已经是最后一个场景了", ShadowToast.getTextOfLatestToast());
        assertFalse(pd.isStoryEnd());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        // An unknown scene mark draws a failure that ends the story and sends the cancel action.
        StoryData.getInstance().playStory(101, new CExtra.Play(0, "nowhere", 0, 0));
        Host.settle();
        assertEquals("找不到这个场景", ShadowToast.getTextOfLatestToast());
        assertTrue(pd.isStoryEnd());
        assertEquals("com.pelviro.story.cancel", shadowOf(Host.app()).getNextStartedService().getAction());
    }
}
