/*
 * Drives the book cover and the chapter start through Host, which opens screens, taps views and
 * waits for API answers, and checks screen texts, sent requests, toasts and the shared
 * AudioPlayer. The second test depends on order. The first start asks for the scene with no plot.
 * Playback then runs and is paused. A later start asks for plot 10101 and resumes the clip at
 * least 500 in.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.ScrollPickView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class BookTest extends AppTest {

    /** J12: the cover shows intro, pictures, score, tags and comments; a rating dragged on the stars is sent; writings; share. */
    @Test
    public void cover() throws Exception {
        Host.book("森林大冒险");
        assertTrue(Host.texts().contains("4.6\n120\n个评分\n拖动打分\n小熊要穿过森林回家，每个选择都会带来不同的结局。\n冒险\n互动\n"));
        assertTrue(Host.texts().contains("小熊好勇敢！"));
        assertEquals(2, Host.find(ScrollPickView.class).getAdapter().getItemCount());
        View stars = Host.current().findViewById(R.id.drag_star);
        long t = SystemClock.uptimeMillis();
        // A press at 0.75 of the star bar's width; the request checked below expects starNum 4
        // from it.
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.75f, 1, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(Host.sent("POST story/playerStarRecord {\"playerId\":\"20001\",\"starNum\":4,\"storyId\":101}"));
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
        PlayerTest.tap(R.id.lay_writing);
        assertTrue(Host.texts().contains("小熊回家后……"));
        PlayerTest.tap(R.id.lay_share);
        assertNotNull(Host.dialog(ShareDialog.class));
    }

    /** J13: start plays the first chapter; after a pause start resumes the server's archive; home's "continue" shows the player. */
    @Test
    public void startAndContinue() throws Exception {
        Host.book("森林大冒险");
        Host.click(R.id.lay_start);
        assertEquals("com.pelviro.story.play", shadowOf(Host.app()).peekNextStartedService().getAction());
        assertEquals(StoryBodyActivity.class, Host.current().getClass());
        assertTrue(ApiServer.requests().contains("GET story/configPlot/list playerId=20001&sceneMark=s101_1"));
        // Runs the play command that the start sent to StoryService, then lets 3.5 s pass on the
        // main looper so playback has moved on before the pause button is tapped.
        Host.services();
        Host.idle(3500);
        PlayerTest.tap(R.id.btn_play);
        Host.back();
        PlayerTest.tap(R.id.lay_start);
        // Unlike the first request above, the second start carries plotId 10101 and resumes that
        // point.
        assertTrue(ApiServer.requests().contains("GET story/configPlot/list playerId=20001&sceneMark=s101_1&plotId=10101"));
        assertEquals("http://cdn.story.example/voice/101_1b.mp3", AudioPlayer.getInstance().getUrl());
        assertTrue(AudioPlayer.getInstance().getCurrentTime() >= 500);
        // Two backs close the player and the cover, leaving home, whose marquee text is the
        // continue entry.
        Host.back();
        Host.back();
        PlayerTest.tap(R.id.txt_marquee);
        assertEquals(StoryBodyActivity.class, Host.current().getClass());
    }
}
