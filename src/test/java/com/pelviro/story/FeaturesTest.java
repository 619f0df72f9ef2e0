/*
 * Walks the features grid, the user centre and the help and settings screens as a user would,
 * through Host's taps and back presses. The avatar checks read one pixel of the bitmap loaded from
 * the image host, polling with Host.settle because the load finishes in its own time. Picker
 * changes use a smooth scroll followed by looper idling and a real-time wait. The help tip test
 * also checks that the shared AudioPlayer plays while the tip is open and stops when it is left.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.layer.ExchangeLayer;
import com.pelviro.story.layer.FeedbackLayer;
import com.pelviro.story.layer.HeadDialog;
import com.pelviro.story.layer.HelpListLayer;
import com.pelviro.story.layer.HistoryLayer;
import com.pelviro.story.layer.MessageLayer;
import com.pelviro.story.layer.QRCodeLayer;
import com.pelviro.story.layer.SettingLayer;
import com.pelviro.story.manager.AudioPlayer;

import org.junit.Test;

import java.time.Duration;

import apistub.ApiServer;

public class FeaturesTest extends AppTest {

    /** J10: the grid opens each feature; messages carry a red dot; the gift code comes with the module list. */
    @Test
    public void featuresGridOpensEachFeature() throws Exception {
        Host.signedIn();   // feedback, contact and gift code need an authorised account
        Host.tap("功能");
        assertEquals("功能\n收听历史\n意见反馈\n我的消息\n联系客服\n礼包兑换\n更多设置\n帮助说明\n", Host.texts());
        // Child 2 of the grid is the messages cell, whose red dot must show.
        assertEquals(View.VISIBLE, Host.find(RecyclerView.class).getChildAt(2).findViewById(R.id.img_red).getVisibility());
        String[] names = {"收听历史", "意见反馈", "我的消息", "联系客服", "礼包兑换", "更多设置", "帮助说明"};
        Class<?>[] layers = {HistoryLayer.class, FeedbackLayer.class, MessageLayer.class, QRCodeLayer.class,
                ExchangeLayer.class, SettingLayer.class, HelpListLayer.class};
        // Names and layers pair by index, so the two arrays must keep the grid's order; each back
        // returns to the grid before the next tap.
        for (int i = 0; i < names.length; i++) {
            Host.tap(names[i]);
            // asSubclass turns the element into a View class for Host.find, and the name labels
            // the failure.
            assertNotNull(names[i], Host.find(layers[i].asSubclass(View.class)));
            Host.back();
        }
    }

    /** J11: the user centre shows the account and its avatar, and changes avatar, sex and grade. */
    @Test
    public void userCentreShowsTheAccountAndChangesIt() throws Exception {
        // A member account, so the user centre's texts below include the validity and renewal
        // lines.
        ApiServer.setMember(true);
        Host.home();
        Host.click(R.id.img_head);
        assertTrue(avatar(0xFF4F86C6));   // /common/img/1823.png from the https image host
        assertEquals("换头像\n宝贝20001\nID：10001\n性别\n年级\n未设置\n有效期至：2099.12.31\n续费\n", Host.texts());
        Host.tap("换头像");
        Dialog heads = Host.dialog(HeadDialog.class);
        scroll(heads.findViewById(R.id.head_picker), 1, 0);   // from the boy's avatar to the girl's
        heads.findViewById(R.id.btn_confirm).performClick();
        Host.settle();
        // The request must name the new head image path, with each slash escaped as \/ in the sent
        // JSON.
        assertTrue(ApiServer.requests().contains("POST story/playerInfo/update/headImg {\"playerId\":\"20001\",\"headImg\":\"\\/common\\/img\\/1828.png\"}"));
        assertTrue(avatar(0xFF5C6B8A));   // /common/img/1828.png
        Host.tap("性别");
        Host.tap("男孩");
        Host.tap("确定");
        // Choosing a sex must make the sex icon show.
        assertEquals(View.VISIBLE, Host.current().findViewById(R.id.icon_sex).getVisibility());
        Host.tap("年级");
        // One item down on the grade picker selects the first grade, which the texts then show.
        scroll(Host.current().findViewById(R.id.grade_picker), 0, 1);
        Host.tap("确定");
        assertTrue(Host.texts().contains("年级\n一年级\n"));
    }

    /** J30: the help list, settings, and a help tip with its voice (the route map's help). */
    @Test
    public void helpListSettingsAndHelpTip() throws Exception {
        Host.home();
        Host.tap("功能");
        Host.tap("帮助说明");
        assertEquals("帮助说明\n怎么听故事？\n点开一本书，再点开始。\n积分有什么用？\n积分可以解锁章节、兑换头像。\n", Host.texts());
        Host.back();
        Host.tap("更多设置");
        assertEquals("更多设置\n用户协议\n隐私政策\n儿童隐私保护指引\nICP备案号\n浙ICP备2024070396号-2A\n", Host.texts());
        Host.back();
        Host.back();
        RecyclerView home = Host.current().findViewById(R.id.recyclerView);
        // Scrolls to row 3 and idles so the book's cell is laid out before its title is tapped.
        home.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.tap("森林大冒险");
        Host.click(R.id.lay_step);
        Host.tap("帮助");
        assertEquals("帮助\n这里是你走过的路线。\n", Host.texts());
        assertEquals("http://cdn.story.example/voice/help_route1.mp3", AudioPlayer.getInstance().getUrl());
        // Opening the tip starts its voice, and leaving it must stop the shared player.
        assertEquals(AudioPlayer.State.Play, AudioPlayer.getInstance().getState());
        Host.back();
        assertEquals(AudioPlayer.State.Stop, AudioPlayer.getInstance().getState());
    }

    /** Whether the user centre's avatar shows, loaded from the image host, in this colour (waits a while for the load). */
    private static boolean avatar(int colour) {
        ImageView head = Host.current().findViewById(R.id.icon_head);
        // Gives up after 40 rounds; each settle idles and waits at least about 100 ms of real
        // time.
        for (int i = 0; i < 40; i++) {
            Host.settle();
            // Only a loaded bitmap with this pixel at (5, 5) counts, so a placeholder or the
            // previous avatar is not taken for the new one.
            if (head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(5, 5) == colour) {
                return true;
            }
        }
        return false;
    }

    /** Drags a picker by whole items, as a finger would, and lets it settle. */
    private static void scroll(RecyclerView picker, int x, int y) throws InterruptedException {
        // Child 1 gives the item size, so the picker needs at least two laid-out children.
        View item = picker.getChildAt(1);
        // x and y count whole items: (1, 0) moves one item right and (0, 1) one item down.
        picker.smoothScrollBy(x * item.getWidth(), y * item.getHeight());
        // Idling a second of looper time runs the scroll animation; half a second of real time
        // then passes as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
    }
}
