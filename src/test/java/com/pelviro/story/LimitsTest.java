/*
 * Robolectric tests of the limits the app puts on listening: chapters locked behind points or
 * membership, and a daily listening limit that opens a rest screen with a countdown. Each test
 * drives the app through the shared Host harness against the stubbed ApiServer. It then checks the
 * visible texts, the requests sent, the PlayerInfo and PlayData singletons and the stored
 * "_sleep_time_" key. The rest tests clear PlayerInfo's rest flag and load its play time
 * themselves before the limit is crossed, so they don't depend on what earlier tests left behind.
 */
package com.pelviro.story;

import static com.pelviro.story.StoryToolsTest.toCrossroads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelviro.story.core.Storage;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.layer.SleepLayer;
import com.pelviro.story.layer.StoryBuyLayer;
import com.pelviro.story.manager.AudioPlayer;

import org.junit.Test;

import apistub.ApiServer;

public class LimitsTest extends AppTest {
    /** J21: the story runs into a chapter locked for points (191003): the buy screen tells the price; points unlock it and it plays on. */
    @Test
    public void lockedChapterOpensTheBuyScreenAndPointsUnlockIt() throws Exception {
        // Starts from the crossroads position that StoryToolsTest builds. After the idle, its
        // question is shown and the second answer (index 1) leads into the locked chapter.
        toCrossroads();
        Host.idle(3000);
        Host.choose(R.id.text_answer, 1);
        Host.click(R.id.btn_right);
        Host.services();
        // The buy screen lists the price and the current score. The 100 points minus the 30-point
        // price gives the 70 checked after unlocking.
        assertTrue(Host.texts().contains("解锁本章需要30积分\n当前积分：100\n积分解锁\n开通会员\n"));
        // On this screen btn_cancel is the button that spends points, as the scoreUnlock request
        // checked next shows.
        Host.click(R.id.btn_cancel);
        Host.services();
        assertTrue(ApiServer.requests().contains("POST story/configChapter/scoreUnlock {\"playerId\":\"20001\",\"storyId\":101,\"chapterId\":1002}"));
        assertTrue(Host.current() instanceof StoryBodyActivity);
        // The player stays open on the unlocked chapter 1002 instead of leaving the story.
        assertEquals(1002, PlayData.getInstance().getChapterId());
        assertEquals(70, PlayerInfo.getInstance().getScore());
        Host.idle(3000);   // the unlocked chapter plays on to its next scene
        assertTrue(Host.sent("GET story/configPlot/list playerId=20001&sceneMark=s101_5"));
    }

    /** J21: a members' chapter (193004) offers membership only, with the server's words; closing the screen cancels the story. */
    @Test
    public void membersChapterShowsTheServersWordsAndClosingCancels() throws Exception {
        Host.book("森林大冒险");
        // answerNext gives the next plot-list call the code 193004, so starting the book reaches
        // the members-only case without walking a story path.
        ApiServer.answerNext("story/configPlot/list", "193004");
        Host.click(R.id.lay_start);
        assertTrue(Host.texts().contains("开通会员就能收听本章\n"));
        Host.click(R.id.close);
        assertNull(Host.find(StoryBuyLayer.class));
        // Closing starts the play service with the cancel action. getNextStartedService returns
        // the first queued start.
        assertEquals("com.pelviro.story.cancel", shadowOf(Host.app()).getNextStartedService().getAction());
    }

    /** J22: the day's listening reaches the limit on home: the rest screen counts ten minutes down; confirm frees the rest. */
    @Test
    public void listeningLimitOpensTheRestScreenAndConfirmFreesIt() throws Exception {
        Host.home();
        // Clears any rest left over, so only the play time added next can trigger the limit.
        PlayerInfo.getInstance().setRest(false);
        PlayerInfo.getInstance().addPlayTime(30 * 60 * 1000 - 1);   // the day's listening stands just short of 30 minutes
        // The sleep lets the real-time scheduler tick, adding the missing millisecond. follow then
        // brings up the rest screen that tick opened.
        Thread.sleep(300);
        Host.follow();
        // The countdown starts at ten minutes and, more than a second later, reads 09:59.
        assertTrue(Host.texts().contains("10:00"));
        Thread.sleep(1100);
        Host.settle();
        assertTrue(Host.texts().contains("09:59"));
        Host.click(R.id.btn_confirm);
        assertNull(Host.find(SleepLayer.class));
        // Confirm empties the stored rest start, so the next screen to come forward doesn't find a
        // rest still holding.
        assertEquals("", Storage.get("_sleep_time_"));
        assertFalse(PlayerInfo.getInstance().isInRest());
    }

    /** J22: the rest screen stops what was playing (the cover's story intro); confirm plays it on. */
    @Test
    public void confirmPlaysOnWhatTheRestScreenStopped() throws Exception {
        Host.book("森林大冒险");
        PlayerInfo.getInstance().setRest(false);
        PlayerInfo.getInstance().addPlayTime(30 * 60 * 1000 - 1);
        Thread.sleep(300);
        Host.follow();
        // While the rest screen is up, AudioPlayer plays the clip tagged sleepTip in place of the
        // book intro.
        assertEquals("sleepTip", AudioPlayer.getInstance().getTag());
        Host.click(R.id.btn_confirm);
        // Confirm restores both the tag and the URL of the clip that was stopped.
        assertEquals("book", AudioPlayer.getInstance().getTag());
        assertEquals("http://cdn.story.example/voice/101_intro.mp3", AudioPlayer.getInstance().getUrl());
    }

    /** Rest rule: a screen coming to the front finds a rest saved over ten minutes ago over, and one under ten minutes old holding, with the time left. */
    @Test
    public void aRestHoldsForTenMinutes() throws Exception {
        Host.home();
        // A rest stored 11 minutes ago is past the ten-minute hold, so opening lay_gn shows no
        // rest screen and clears the rest flag.
        Storage.set("_sleep_time_", String.valueOf(System.currentTimeMillis() - 11 * 60 * 1000));
        Host.click(R.id.lay_gn);
        assertNull(Host.find(SleepLayer.class));
        assertFalse(PlayerInfo.getInstance().isInRest());
        Host.back();
        // Stored 4 minutes ago, the rest has 6 minutes left. The regex accepts 06:00 or 05:59
        // because a second can pass before the text is read.
        Storage.set("_sleep_time_", String.valueOf(System.currentTimeMillis() - 4 * 60 * 1000));
        Host.click(R.id.lay_gn);
        assertTrue(Host.texts().matches("(?s).*\\n0(6:00|5:59)\\n.*"));
        Host.click(R.id.btn_confirm);
    }
}
