/*
 * Robolectric tests of the story player screen, of playback carried on by the service with the
 * player screen closed, of its notification controls, and of AudioPlayer's own rules. Steps go
 * through Host and the tap helper, which clicks and then lets the service answer. Results are read
 * from the AudioPlayer singleton's state, URL and tag and from requests ApiServer recorded. Timing
 * mixes Host.idle with Thread.sleep wherever the app's scheduler must tick in real time. The
 * notification is tested by inflating notification 2's content view into a FrameLayout and
 * clicking views inside it.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelviro.story.layer.QRCodeLayer;
import com.pelviro.story.layer.RouteLayer;
import com.pelviro.story.layer.TipDialog;
import com.pelviro.story.manager.AudioPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class PlayerTest extends AppTest {

    /** J14: the player's controls, props, a text and a picture question whose choices branch, the end -> route map. */
    @Test
    public void playerScreen() throws Exception {
        start("森林大冒险");
        View tip = Host.current().findViewById(R.id.lay_tip);
        // The tip view shows the props earned at the start, "+2".
        assertEquals("+2", ((TextView) tip.findViewById(R.id.txt_name)).getText().toString());
        // The first tap pauses and the second resumes, so the drag below seeks during playback.
        tap(R.id.btn_play);
        assertEquals(AudioPlayer.State.Pause, AudioPlayer.getInstance().getState());
        tap(R.id.btn_play);
        // Releasing at half the bar's width seeks to at least 1500 ms, which shows once the looper
        // has run.
        drag(R.id.drag_book, 0.5f, MotionEvent.ACTION_UP);
        Host.idle(0);
        assertTrue(AudioPlayer.getInstance().getCurrentTime() >= 1500);
        drag(R.id.drag_book, 0.9f, MotionEvent.ACTION_CANCEL);   // a drag that the system cancels
        View bar = Host.current().findViewById(R.id.play_progress);
        // Keeps the width from the cancelled drag at 90%. If the cancel left dragging in force,
        // the bar would not shrink below it.
        int dragged = bar.getLayoutParams().width;
        Thread.sleep(300);   // the scheduler ticks in real time
        Host.idle(0);
        assertTrue(bar.getLayoutParams().width < dragged);   // the bar follows the playback again
        // btn_right shows the text answers. btn_left then asks for scene s101_2 with jumpType=1.
        tap(R.id.btn_right);
        assertTrue(Host.texts().contains("走左边的小路\n"));
        tap(R.id.btn_left);
        assertTrue(Host.sent("GET story/configPlot/list playerId=20001&sceneMark=s101_2&jumpType=1"));
        tap(R.id.btn_right);
        // 3100 ms lets the current clip finish. Tapping voice replays it, so the state is Play
        // again.
        Host.idle(3100);
        tap(R.id.voice);
        assertEquals(AudioPlayer.State.Play, AudioPlayer.getInstance().getState());
        // The first text answer posts choicePlotId 202 with choiceType 1. The second picture
        // answer leads to the end1 voice.
        Host.choose(R.id.text_answer, 0);
        assertTrue(Host.sent("\"choicePlotId\":202,\"sceneMark\":\"s101_2\",\"choiceType\":1"));
        Host.choose(R.id.img_answer, 1);
        assertEquals("http://cdn.story.example/voice/101_end1.mp3", AudioPlayer.getInstance().getUrl());
        Host.idle(3100);
        // Once the end voice finishes the service is gone, and after a real-time tick the route
        // map opens.
        assertNull(Host.services());
        Thread.sleep(300);
        Host.follow();
        assertNotNull(Host.find(RouteLayer.class));
    }

    /** J14: the VIP banner asks for the parent's consent, whose button shows the VIP code. */
    @Test
    public void vipBannerAsksTheParentThenShowsTheVipCode() throws Exception {
        Host.signedIn();
        androidx.recyclerview.widget.RecyclerView list = Host.current().findViewById(R.id.recyclerView);
        // Scrolls the home list one position at a time until a row with layout_book1 is bound,
        // idling so the new rows are laid out.
        for (int p = 1; Host.current().findViewById(R.id.layout_book1) == null; p++) {
            list.scrollToPosition(p);
            Host.idle(100);
        }
        tap(R.id.layout_book1);
        tap(R.id.lay_start);
        tap(R.id.vip_buy);
        // In this dialog btn_cancel is the parent's consent, and it leads to the VIP code layer.
        Host.press(Host.dialog(TipDialog.class), R.id.btn_cancel);
        assertNotNull(Host.find(QRCodeLayer.class));
    }

    /** J15: in the background the voices and scenes go on, an unanswered question is asked again, the notification works. */
    @Test
    public void backgroundPlayback() throws Exception {
        start("森林大冒险");
        // With the activity finished only the service plays. Three 3100 ms steps carry it through
        // s101_1's voices to s101_2's question voice.
        Host.current().finish();
        Host.idle(3100);
        Host.idle(3100);
        Host.idle(3100);
        assertEquals("http://cdn.story.example/voice/101_2q.mp3", AudioPlayer.getInstance().getUrl());
        // The listen report for voice b of plot 10101 counts 6 seconds. The app's JSON writes the
        // URL's slashes escaped.
        assertTrue(Host.sent("\"plotId\":10101,\"voiceUrl\":\"http:\\/\\/cdn.story.example\\/voice\\/101_1b.mp3\",\"listenSecond\":6"));
        View bar = notification();
        press(bar, R.id.iv_play_pause);   // paused and played again while the question is asked
        // The pause archives the position at plot 10103 of scene s101_2.
        assertTrue(Host.sent("POST story/playerArchive/archive {\"playerId\":\"20001\",\"storyId\":101,\"chapterId\":1001,\"plotId\":10103,\"sceneMark\":\"s101_2\""));
        press(bar, R.id.iv_play_pause);
        Host.idle(3100);
        // The question voice has completed, and after a real-time wait it is asked again, so the
        // state returns to Play.
        assertEquals(AudioPlayer.State.Complete, AudioPlayer.getInstance().getState());
        Thread.sleep(6000);   // the scheduler ticks in real time
        Host.idle(0);
        assertEquals(AudioPlayer.State.Play, AudioPlayer.getInstance().getState());
        Host.idle(3100);
        press(bar, R.id.iv_play_pause);   // paused and played again while the question waits
        press(bar, R.id.iv_play_pause);
        Host.idle(0);
        assertEquals(AudioPlayer.State.Play, AudioPlayer.getInstance().getState());
        press(bar, R.id.iv_play_pause);
        // Previous returns to the first voice, 101_1a. Next then asks for s101_1 with jumpType=2.
        press(bar, R.id.iv_previous);
        assertEquals("http://cdn.story.example/voice/101_1a.mp3", AudioPlayer.getInstance().getUrl());
        press(bar, R.id.iv_next);
        assertTrue(Host.sent("sceneMark=s101_1&jumpType=2"));
        bar.findViewById(R.id.tv_song_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the title opens XTCAppActivity. The flag check matters because the start comes
        // from outside an activity.
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(XTCAppActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);   // started from the receiver, outside an activity
        // Close stops the service and removes notification 2.
        press(bar, R.id.tv_close);
        assertNull(Host.services());
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    /** J15: the player keeps a position asked for before its clip is ready, stops on a clip it can't open, and a single clip ends a list. */
    @Test
    public void audioPlayerPositionsFailuresAndLists() throws Exception {
        Host.home();
        AudioPlayer ap = AudioPlayer.getInstance();
        String a = "http://cdn.story.example/voice/101_1a.mp3", b = "http://cdn.story.example/voice/101_1b.mp3";
        ap.playAsync(a, "story", 1500);   // paused before it is ready, played after
        // The pause comes before the clip is prepared. The resume after the idle must still seek
        // to the 1500 ms asked for.
        ap.pause();
        Host.idle(0);
        ap.resume();
        assertTrue(ap.getCurrentTime() >= 1500);
        ap.playAsync(b, "story", 0);   // dragged while paused before it is ready
        ap.pause();
        // A seek made while paused and unprepared is kept and applied once the clip is ready.
        ap.setCurrentTime(1500);
        Host.idle(0);
        assertTrue(ap.getCurrentTime() >= 1500);
        // ShadowMediaPlayer throws IOException for this source, so play ends in Stop instead of
        // throwing.
        ShadowMediaPlayer.addException(DataSource.toDataSource("missing.amr"), new IOException());
        ap.play("missing.amr", "comment", 0);
        assertEquals(AudioPlayer.State.Stop, ap.getState());
        // A two-clip list is started. The single tip clip replaces it and, once finished, stays
        // Complete on its own URL instead of going on to b.
        ap.playAsync(new String[]{a, b}, "comments", 0);
        Host.idle(0);
        ap.playAsync("http://cdn.story.example/voice/tip_1002.mp3", "tip", 0);
        Host.idle(3100);
        assertEquals(AudioPlayer.State.Complete, ap.getState());
        assertEquals("http://cdn.story.example/voice/tip_1002.mp3", ap.getUrl());
    }

    /** From home: opens the book's cover and starts it; the service plays. */
    static void start(String book) throws Exception {
        Host.book(book);
        tap(R.id.lay_start);
    }

    /** Taps a view of the top screen and lets the app and its service answer. */
    static void tap(int id) {
        Host.click(id);
        Host.services();
    }

    /**
     * Sends a down and then the given end action at the same instant and the same point, a
     * fraction of the view's width across. ACTION_UP releases the drag; ACTION_CANCEL aborts it.
     */
    private static void drag(int id, float at, int end) {
        View v = Host.current().findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * at, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, end, v.getWidth() * at, 1, 0));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The music notification as the watch shows it. */
    private static View notification() {
        return shadowOf(notifications()).getNotification(2).contentView.apply(Host.app(), new FrameLayout(Host.app()));
    }

    /**
     * Clicks one control of the inflated notification and runs the looper so the service reacts.
     */
    private static void press(View bar, int id) {
        bar.findViewById(id).performClick();
        Host.idle(0);
    }
}
