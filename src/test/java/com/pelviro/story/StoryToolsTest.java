package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.core.Storage;
import com.pelviro.story.layer.AtlasDialog;
import com.pelviro.story.layer.RouteLayer;
import com.pelviro.story.layer.TipDialog;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.ScrollRefreshView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.ApiServer;

public class StoryToolsTest extends AppTest {
    private static ServiceController<StoryService> svc;

    /** Runs the playback service on what the app asked of it, as Android would. */
    static void service() {
        Intent i;
        while ((i = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (svc == null) svc = Robolectric.buildService(StoryService.class, i).create();
            svc.withIntent(i).startCommand(0, 1);
        }
        Host.follow();
    }

    /** Lets the voice that plays run to its end (clips last 3 s). */
    static void listen() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        service();
    }

    /** Stops the story as the notification's close would. */
    static void stopStory() {
        if (svc != null) {
            svc.get().stopStory();
            svc.destroy();
            svc = null;
        }
    }

    @After
    public void stop() throws InterruptedException {
        stopStory();
        Thread.sleep(500);   // the next test's first tap must come 500 ms after this one's last
    }

    static void tap(int id) throws InterruptedException {
        Thread.sleep(500);   // CUtils.click takes one tap per 500 ms
        Host.click(id);
    }

    /** Taps row i of the list on screen (a route row on its item), or the view with this id in it; returns the row. */
    static View row(int i, int... id) throws InterruptedException {
        RecyclerView list = Host.find(RecyclerView.class);
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        View v = list.findViewHolderForAdapterPosition(i).itemView, item = v.findViewById(id.length > 0 ? id[0] : R.id.lay_item);
        (item != null ? item : v).performClick();
        Host.follow();
        return v;
    }

    /** A finger pulls the list on screen up at its end. */
    static void pull() {
        ScrollRefreshView list = Host.find(ScrollRefreshView.class);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        Host.settle();
    }

    static void dialog(Class<? extends Dialog> cls, int id) throws InterruptedException {
        Thread.sleep(500);
        Host.dialog(cls).findViewById(id).performClick();
        Host.follow();
    }

    static void back() {
        ((BaseActivity) Host.current()).backClose();
        Host.settle();
    }

    /** Answers the question on screen with its choice i (in a panel of R.id.text_answer or R.id.img_answer). */
    static void choose(int panel, int i) throws InterruptedException {
        Thread.sleep(500);
        ((ViewGroup) Host.current().findViewById(panel)).getChildAt(i).performClick();
        service();
    }

    /** J16: the index shows progress and a first page; a pull at the bottom loads more; a locked chapter tips; a free one plays. */
    @Test
    public void chapterIndexPagesTipsAndPlays() throws Exception {
        Host.book("月亮船 第二季");
        tap(R.id.lay_step);
        assertTrue(Host.texts().startsWith("已收听0/3章\n0\n/3\n星星的家\n银河之夜\n"));
        pull();
        assertTrue(Host.texts().endsWith("星星的家\n银河之夜\n流星雨\n"));
        row(1);
        assertEquals("听完上一集就能打开这一集", ShadowToast.getTextOfLatestToast());
        row(0);
        assertTrue(Host.current() instanceof StoryBodyActivity);
        assertTrue(ApiServer.requests().contains("GET story/configPlot/list playerId=20001&sceneMark=s103_1"));
    }

    /** J17: the route map lists the way taken, with its help; an earlier step restarts after confirm, the last one continues. */
    @Test
    public void routeMapRestartsAfterConfirmAndContinues() throws Exception {
        Host.book("森林大冒险");
        tap(R.id.lay_start);
        service();
        tap(R.id.btn_right);
        service();
        tap(R.id.img_map);
        assertTrue(Host.texts().endsWith("出发\n岔路口\n点击上面的选项，可从该选项重新开始新的历程\n"));
        tap(R.id.img_help);
        assertTrue(Host.texts().contains("这里是你走过的路线。"));
        back();
        row(0);
        dialog(TipDialog.class, R.id.btn_confirm);
        service();
        assertTrue(ApiServer.requests().toString().contains("sceneMark=s101_1&mapId="));
        assertNull(Host.find(RouteLayer.class));
        tap(R.id.img_map);
        assertTrue(Host.texts().endsWith("出发\n点击【开头】按钮，开始你的故事的探险吧\n"));
        row(0);
        assertTrue(Host.current() instanceof StoryBodyActivity);
    }

    /** J18: an ending reached while playing is given by the server and shows in the atlas; its card leads to my ending's route, another's to the guide. */
    @Test
    public void endingGainedWhilePlayingShowsInTheAtlas() throws Exception {
        Host.book("森林大冒险");
        tap(R.id.lay_start);
        service();
        tap(R.id.btn_right);
        service();
        listen();
        choose(R.id.text_answer, 0);
        listen();
        choose(R.id.img_answer, 1);
        listen();
        listen();
        Thread.sleep(300);   // the player closes on its tick after the end
        service();
        assertTrue(ApiServer.requests().contains("POST story/playerLabel/give {\"playerId\":\"20001\",\"labelId\":502}"));
        assertTrue(Host.texts().endsWith("小河边\n掉进小河\n点击上面的选项，可从该选项重新开始新的历程\n"));
        back();
        tap(R.id.lay_end);
        assertTrue(Host.texts().endsWith("1\n/2\n勇敢的探险家\n落水的小熊\n"));
        row(1);
        assertEquals("落水的小熊", ((TextView) Host.dialog(AtlasDialog.class).findViewById(R.id.txt_title)).getText());
        dialog(AtlasDialog.class, R.id.btn_cancel);
        assertTrue(Host.texts().contains("出发\n岔路口\n走左边的小路\n走右边的小路\n小河边\n掉进小河\n"));
        back();
        row(0);
        dialog(AtlasDialog.class, R.id.btn_cancel);
        assertTrue(Host.texts().contains("出发\n岔路口\n走左边的小路\n走右边的小路\n山洞\n森林深处\n回家\n"));
    }

    /** J20: the bag shows the props gained; the settings set the volume and the screen-off time, and mark the book a favourite. */
    @Test
    public void bagAndStorySettings() throws Exception {
        Host.book("森林大冒险");
        tap(R.id.lay_start);
        tap(R.id.txt_bag);
        assertTrue(Host.texts().contains("苹果\n2\n"));
        back();
        tap(R.id.img_more);
        assertTrue(Host.texts().endsWith("音量调节\n亮屏时长\n收藏故事\n"));
        row(0);
        tap(R.id.lay_add);
        assertTrue(Host.texts().contains("音量调整\n1档\n"));
        back();
        row(1);
        tap(R.id.lay_add);
        assertEquals("30", Storage.get("_wake_time_"));
        assertTrue(Host.texts().contains("30秒后息屏"));
        back();
        row(2);
        assertTrue(Host.texts().endsWith("取消收藏\n"));
        assertTrue(ApiServer.requests().contains("POST story/api/favorite/toggle {\"playerId\":\"20001\",\"storyId\":101,\"status\":1}"));
    }
}
