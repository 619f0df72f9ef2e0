/*
 * Checks the rewards flow through Host: the task list's voices, a claimed award, a shop purchase
 * and a share to a chat host. Results are judged by the audio URL playing, dialogs, toasts, the
 * score text and the requests ApiServer logged. host() installs share hosts so the share dialog
 * has somewhere to send. The second test plays the host's reply by launching the activity with the
 * share result extras.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelviro.story.layer.AwardDialog;
import com.pelviro.story.layer.BuyDialog;
import com.pelviro.story.manager.AudioPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apistub.ApiServer;

public class RewardsTest extends AppTest {

    /** J27: the task voice and a reminder; a claim shows the award; the shop sells an item for points. */
    @Test
    public void tasksAwardAndShopSpendPoints() throws Exception {
        Host.home();
        Host.tap("福利");
        assertEquals("http://cdn.story.example/voice/task.mp3", AudioPlayer.getInstance().getUrl());
        Host.row(1);
        assertEquals("http://cdn.story.example/data/sound/common/remind_task.mp3", AudioPlayer.getInstance().getUrl());
        Host.row(0);
        assertEquals("+10", ((TextView) Host.dialog(AwardDialog.class).findViewById(R.id.awardNum)).getText().toString());
        // 110 is the starting score plus the +10 just shown. ApiServer pays configMission/award
        // only for a task whose status is 2 and then sets it to 3, so the same row cannot pay
        // twice.
        assertEquals("110", score());
        Host.row(2);
        ShareDialog share = Host.dialog(ShareDialog.class);
        // No watch share host: both share buttons hide.
        assertEquals(View.GONE, share.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.btn_confirm).getVisibility());
        Host.tap("兑换");
        Host.row(0, R.id.layout_item1);
        Host.press(Host.dialog(BuyDialog.class), R.id.btn_confirm);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The item cost 110 − 60 = 50 points. ApiServer refuses a purchase when the score is below
        // the item's coinValue, so the toast and the lower score together show the points were
        // taken.
        assertEquals("60", score());
    }

    /** J28: a story shared to chat reaches the watch host with its message; the result credits the share task and is recorded. */
    @Test
    public void storySharedToChatCreditsTheShareTask() throws Exception {
        // Both hosts are installed before the book opens; without them, as the first test shows,
        // the share dialog hides both its buttons.
        host("com.brirevan.chat", "com.brirevan.open.share.chat.activity");
        host("com.brirevan.moment", "com.brirevan.open.share.moment.activity");
        Host.book("森林大冒险");
        Host.click(R.id.lay_share);
        Host.tapGap();
        Host.dialog(ShareDialog.class).findViewById(R.id.btn_cancel).performClick();
        Host.settle();
        // getNextStartedActivity removes and returns the next queued intent, which must be the one
        // addressed to the chat host.
        Intent sent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.brirevan.chat", sent.getComponent().getPackageName());
        assertEquals("快来和我一起探险吧", sent.getStringExtra("xtc_share_message_description"));
        // The host answers: shared.
        Host.launch(XTCAppActivity.class, new Intent(Host.app(), XTCAppActivity.class)
                .putExtra("xtc_share_command_type", 1).putExtra("xtc_share_base_response_code", 1));
        // 10001 and 20001 are the user and player ids ApiServer gives the first player it makes
        // (10000 + 1, 20000 + 1). containsAll ignores order and any other logged requests.
        assertTrue(ApiServer.requests().containsAll(Arrays.asList(
                "POST story/configMission/incrProgress {\"playerId\":\"20001\",\"missionId\":403,\"incrProgress\":1}",
                "POST operating/biz/record/api/save {\"userId\":\"10001\",\"bizType\":1013,\"bizId\":101}")));
    }

    /** A watch share host: its package declares the share version and its share activity. */
    private static void host(String pkg, String activityKey) {
        // ShadowPackageManager.installPackage makes the package visible to the app's package
        // queries. The meta-data carries the share version and maps activityKey to the host's
        // activity class name.
        PackageInfo host = new PackageInfo();
        host.packageName = pkg;
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = pkg;
        host.applicationInfo.metaData = new Bundle();
        host.applicationInfo.metaData.putInt("com.brirevan.open.share.version", 1);
        host.applicationInfo.metaData.putString(activityKey, pkg + ".ShareActivity");
        shadowOf(Host.app().getPackageManager()).installPackage(host);
    }

    /**
     * Throws a NullPointerException if the current screen has no txt_score view.
     */
    private static String score() {
        return ((TextView) Host.current().findViewById(R.id.txt_score)).getText().toString();
    }
}
