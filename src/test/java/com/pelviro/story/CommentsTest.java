/*
 * Exercises the comment and writing flows: the comments page with its pull, likes and voice
 * playback; a topic writing recorded, played back and uploaded; and recordings whose microphone
 * fails. BusyMic replaces the MediaRecorder shadow only in a test that names it in @Config. Its
 * static fails field picks which step throws, so the test sets it just before the tap that reaches
 * that step. Each flow opens the cover through Host and walks the screens by view id, so the order
 * of clicks matters.
 */
package com.pelviro.story;

import static com.pelviro.story.StoryToolsTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.layer.WritingLayer;
import com.pelviro.story.manager.AudioPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class CommentsTest extends AppTest {

    /** J19: the comments page in by a pull, a like counts and is sent, and a comment's voice plays. */
    @Test
    public void commentsPageLikeAndListen() throws Exception {
        Host.book("森林大冒险");
        Host.click(R.id.txt_more);
        assertEquals(2, Host.find(RecyclerView.class).getAdapter().getItemCount());
        pull();
        assertTrue(Host.texts().endsWith("小猫\n3s\n我还想再听一遍\n4\n1\n"));
        // Taps the like view of row 1; the last request the server saw must then be the like POST.
        View row = Host.row(1, R.id.lay_like);
        assertEquals("4", ((TextView) row.findViewById(R.id.txt_like)).getText().toString());
        assertTrue(ApiServer.requests().get(ApiServer.requests().size() - 1).startsWith("POST story/playerComment/like "));
        // The voice view of the same row plays that comment's clip through the shared AudioPlayer,
        // under the tag checked below.
        Host.row(1, R.id.lay_voice);
        assertEquals("comments", AudioPlayer.getInstance().getTag());
        assertEquals("http://cdn.story.example/voice/c1.mp3", AudioPlayer.getInstance().getUrl());
    }

    /** J19: from the writing zone to the topic centre; a topic's writing is recorded, listened to and sent: it is uploaded and the screen closes. */
    @Test
    public void topicWritingIsRecordedListenedToAndSent() throws Exception {
        // The writing screen records audio, so the permission is granted before any screen opens.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Host.book("森林大冒险");
        Host.click(R.id.lay_writing);
        Host.click(R.id.txt_more);
        assertTrue(Host.texts().contains("创作专区\n小兔\n续写结局\n"));
        Host.click(R.id.btn_confirm);
        assertTrue(Host.texts().contains("投稿中心\n给小熊写一个新的结局\n"));
        Host.row(0, R.id.btn_confirm);
        assertTrue(Host.texts().contains("按住说话，给故事续写新的情节。"));
        Host.click(R.id.btn_confirm);
        Host.click(R.id.lay_add);
        assertTrue(Host.texts().contains("停止录音"));
        // A second of real time passes so the recorder has run before the cancel button stops it.
        Thread.sleep(1000);
        // Stopping keeps the clip, so the panel then offers listen, re-record and adding another
        // clip.
        Host.click(R.id.btn_cancel);
        assertTrue(Host.texts().contains("试听\n重录\n+ 添加录音\n"));
        // In row 0 the view with the cancel id is the listen button; its playback uses the tag
        // comment, which differs from the comments page's tag.
        Host.row(0, R.id.btn_cancel);
        assertEquals("comment", AudioPlayer.getInstance().getTag());
        Host.click(R.id.btn_send);
        Thread.sleep(300);   // the clips are read and sent on a worker thread
        Host.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertNull(Host.find(WritingLayer.class));
        // The upload body must name the topic's tag type and title, story 101 and the .amr suffix,
        // followed by the file list.
        assertTrue(ApiServer.requests().toString().contains("\"tagType\":1,\"tagTitle\":\"续写结局\",\"storyId\":101,\"suffix\":\".amr\",\"fileList\":["));
    }

    /** J19: a comment whose recorder can't start goes back to its start; one stopped before it captured anything keeps no clip. */
    @Test
    @Config(shadows = BusyMic.class)
    public void aRecordingThatFailsKeepsNoClip() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Host.book("森林大冒险");
        Host.click(R.id.txt_more);
        Host.click(R.id.btn_confirm);
        Host.click(R.id.btn_confirm);
        String start = Host.texts();
        // From here each add tap must leave the screen as it was, because the recorder throws at
        // the named step.
        BusyMic.fails = "start";
        Host.click(R.id.lay_add);
        assertEquals(start, Host.texts());
        // With stop failing, the recording starts, but once cancelled it must keep no clip, and
        // the record panel must be hidden.
        BusyMic.fails = "stop";
        Host.click(R.id.lay_add);
        Host.click(R.id.btn_cancel);
        assertEquals(start, Host.texts());
        assertFalse(Host.find(WritingLayer.class).findViewById(R.id.lay_record).isShown());
    }

    /** The microphone as a device has it when another app holds it ("start") or nothing was captured ("stop"). */
    @Implements(MediaRecorder.class)
    public static class BusyMic extends ShadowMediaRecorder {
        /**
         * Static, so the shadow instance that Robolectric creates reads the value the test set; it
         * is not reset between tests, so every test that uses BusyMic sets it before tapping.
         */
        static String fails = "";

        @Implementation
        @Override
        protected void start() {
            // Throws before the shadow's own start runs, so the shadow's state does not move on to
            // recording.
            failAt("start");
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            // Throws before the shadow's stop runs, leaving the recorder as the app sees a failed
            // stop.
            failAt("stop");
            super.stop();
        }

        /**
         * IllegalStateException is unchecked, so it passes out of start and stop without a throws
         * clause and reaches the app's recording code.
         */
        private static void failAt(String step) {
            if (fails.equals(step)) {
                throw new IllegalStateException(step + " failed");
            }
        }
    }
}
