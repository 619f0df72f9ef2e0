/*
 * Tests of what the app keeps and shows for the player: listening history, messages, voice
 * feedback and gift codes. They reach screens by visible text with Host.tap and Host.row. They
 * check ApiServer's recorded requests, toasts, open layers and the AudioPlayer singleton. The
 * feedback test runs with the CommentsTest.BusyMic shadow, whose fails field is set to "stop" and
 * then cleared. It writes the recording file itself so the dialog has a clip to check.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.adapter.MessageAdapter;
import com.pelviro.story.layer.AwardDialog;
import com.pelviro.story.layer.CoverLayer;
import com.pelviro.story.layer.ExchangeLayer;
import com.pelviro.story.layer.FeedbackDialog;
import com.pelviro.story.manager.AudioPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import apistub.ApiServer;

public class RecordsTest extends AppTest {

    /** J23: a story played is saved; the history lists it and opens its book. */
    @Test
    public void historyListsThePlayedStoryAndOpensItsBook() throws Exception {
        Host.book("森林大冒险");
        Host.tap("开始收听");
        // Stopping the story saves it as played. The two backs return to home.
        Host.services().stopStory();
        Host.back();
        Host.back();
        // Scrolls to the top, where the continue entry names the book just played.
        Host.find(RecyclerView.class).scrollToPosition(0);
        Host.settle();
        Host.tap("继续上次：森林大冒险");
        // History shows its title, the book and the chapter that was played.
        assertTrue(Host.texts().contains("收听历史\n森林大冒险\n第一章 出发"));
        Host.row(0);
        assertNotNull(Host.find(CoverLayer.class));
        assertTrue(Host.texts().contains("小熊要穿过森林回家"));
    }

    /** J24: the messages are listed and marked read; one opens its detail (text, image, voice), a linked one its book. */
    @Test
    public void messagesAreReadAndOpenTheirDetailOrBook() throws Exception {
        Host.home();
        Host.tap("功能");
        Host.tap("我的消息");
        // Opening the list posts a read request for every message, 301 and 302.
        assertTrue(ApiServer.requests().containsAll(Arrays.asList("POST story/api/message/read {\"playerId\":\"20001\",\"messageId\":301}",
                "POST story/api/message/read {\"playerId\":\"20001\",\"messageId\":302}")));
        // Row 1 opens message 302. Its detail has two rows, and its voice plays.
        Host.row(1);
        assertTrue(Host.texts().contains("每天听故事，做任务赚积分。"));
        assertEquals(2, Host.find(RecyclerView.class).getAdapter().getItemCount());
        assertEquals("http://cdn.story.example/voice/msg_302.mp3", AudioPlayer.getInstance().getUrl());
        Host.back();
        // Row 0 is a linked message, so it opens the book's cover instead of a detail.
        Host.row(0);
        assertNotNull(Host.find(CoverLayer.class));
    }

    /** J24: a message removed from the list shifts the rows below; a tap on a shifted row opens that row's message. */
    @Test
    public void shiftedMessageRowOpensItsOwnMessage() throws Exception {
        Host.home();
        Host.tap("功能");
        Host.tap("我的消息");
        MessageAdapter messages = (MessageAdapter) Host.find(RecyclerView.class).getAdapter();
        // Removing the first message moves 302 to row 0. The tap must open 302, not the removed
        // message.
        messages.removeItem(messages.getObject(0));
        Host.settle();
        Host.row(0);
        assertTrue(Host.texts().contains("每天听故事，做任务赚积分。"));
    }

    /** J25: the config's text; listening before recording plays nothing; a stop before anything was captured sends nothing; a clip recorded (stopped at 30 s), played back and sent earns the award. */
    @Test
    @Config(shadows = CommentsTest.BusyMic.class)
    public void voiceFeedbackIsRecordedPlayedAndSentForAnAward() throws Exception {
        Host.signedIn();
        Host.tap("功能");
        Host.tap("意见反馈");
        assertTrue(Host.texts().contains("说说你想听什么故事吧"));
        Host.tap("语音反馈");
        FeedbackDialog dialog = Host.dialog(FeedbackDialog.class);
        Host.press(dialog, R.id.test);   // nothing recorded yet: nothing to play
        // With the permission granted, record starts the microphone instead of asking for it.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The recording file in the app's files dir. The test writes the AMR header into it itself
        // as the captured content.
        File amr = new File(Host.app().getFilesDir(), "record.amr");
        CommentsTest.BusyMic.fails = "stop";   // stopped at once: the file has no clip and nothing is sent
        Host.press(dialog, R.id.record);
        Host.press(dialog, R.id.voice);
        // Even with the header in the file, the failed stop means send posts no feedback.
        Files.write(amr.toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        Host.press(dialog, R.id.voice);
        Host.press(dialog, R.id.send);
        assertFalse(Host.sent("story/playerFeedback/save"));
        CommentsTest.BusyMic.fails = "";
        Host.press(dialog, R.id.record);
        Host.press(dialog, R.id.voice);
        // What the microphone recorded, then 30 s pass.
        Files.write(amr.toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        // 30,100 ms passes the 30 s cap, so the seconds left read 0 and recording stops.
        dialog.onSchedule(30_100);
        assertEquals("0", ((TextView) dialog.findViewById(R.id.txt_sec)).getText().toString());
        Host.press(dialog, R.id.test);
        // Playback of the clip is tagged feedback.
        assertEquals("feedback", AudioPlayer.getInstance().getTag());
        Host.press(dialog, R.id.send);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.dialog(AwardDialog.class));
    }

    /** J26: an empty code is refused; the server's answers show their texts. */
    @Test
    public void giftCodesShowTheServersAnswers() throws Exception {
        Host.signedIn();
        Host.tap("功能");
        Host.tap("礼包兑换");
        Host.tap("兑换");
        assertEquals("请输入礼包码", ShadowToast.getTextOfLatestToast());
        // Only the first redemption gets 6030 and its message. Later ones get ApiServer's usual
        // answer for each code.
        ApiServer.answerNext("operating/conversion/api/get", "6030", "兑换活动已结束");
        EditText code = Host.find(EditText.class);
        // Each pair is a code to type and its expected toast. Repeating GIFT100 shows the one-use
        // message.
        for (String[] c : new String[][]{{"GIFT100", "兑换活动已结束"}, {"GIFT100", "兑换成功"}, {"GIFT100", "相同礼包码仅能兑换1次"},
                {"EXPIRED1", "礼包码已失效"}, {"NOPE", "礼包码不存在"}}) {
            code.setText(c[0]);
            Host.tap("兑换");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    /** Without the watch's sign-in, the gift code asks for it and stays closed. */
    @Test
    public void giftCodeNeedsTheWatchSignIn() throws Exception {
        Host.home();
        Host.tap("功能");
        Host.tap("礼包兑换");
        // Without signedIn the exchange layer stays closed and a toast asks for authorisation.
        assertNull(Host.find(ExchangeLayer.class));
        assertEquals("授权才能查看", ShadowToast.getTextOfLatestToast());
    }
}
