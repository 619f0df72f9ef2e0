/*
 * Plays through story screens via Host and checks the texts shown and the requests ApiServer
 * logged. It covers the chapter index, route map, endings atlas, bag and settings. toCrossroads()
 * and pull() are shared steps, and the fixed catalogue data gives the exact texts each assertion
 * compares.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.pelviro.story.core.Storage;
import com.pelviro.story.data.BookData;
import com.pelviro.story.layer.AtlasDialog;
import com.pelviro.story.layer.RouteLayer;
import com.pelviro.story.layer.TipDialog;
import com.pelviro.story.view.ScrollRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class StoryToolsTest extends AppTest {
    /** From home: starts 森林大冒险 on its cover and plays on to the crossroads, the scene whose question asks the way. */
    static void toCrossroads() {
        Host.book("森林大冒险");
        Host.click(R.id.lay_start);
        Host.services();
        Host.click(R.id.btn_right);
        Host.services();
    }

    /** A finger pulls the list on screen up at its end. */
    static void pull() {
        ScrollRefreshView list = Host.find(ScrollRefreshView.class);
        // obtain takes down time, event time, action, x, y and meta state. The finger goes down at
        // y 300 and is at y 200 50 ms later: an upward pull of 100 px, fed straight to
        // onTouchEvent without dispatch.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        Host.settle();
    }

    /** J16: the index shows progress and a first page; a pull at the bottom loads more; a locked chapter tips; a free one plays. */
    @Test
    public void chapterIndexPagesTipsAndPlays() throws Exception {
        Host.book("月亮船 第二季");
        Host.click(R.id.lay_step);
        // First comes the progress line, then the counts 0 and /3, then the first page. ApiServer
        // pages chapters two at a time, so the third chapter is not there yet.
        assertTrue(Host.texts().startsWith("已收听0/3章\n0\n/3\n星星的家\n银河之夜\n"));
        pull();
        // The pull asks for the chapters after the last one shown. That is index 2 up to min(3, 2
        // + 2), so only the third arrives.
        assertTrue(Host.texts().endsWith("星星的家\n银河之夜\n流星雨\n"));
        Host.row(1);
        // ApiServer locks a chapter past the first until the player has reached it or the one
        // before it; nothing is reached yet.
        assertEquals("听完上一集就能打开这一集", ShadowToast.getTextOfLatestToast());
        Host.row(0);
        assertTrue(Host.current() instanceof StoryBodyActivity);
        // A GET is logged with its query decoded, after the path.
        assertTrue(ApiServer.requests().contains("GET story/configPlot/list playerId=20001&sceneMark=s103_1"));
    }

    /** J17: the route map lists the way taken, with its help; an earlier step restarts after confirm, the last one continues. */
    @Test
    public void routeMapRestartsAfterConfirmAndContinues() throws Exception {
        toCrossroads();
        Host.click(R.id.img_map);
        assertTrue(Host.texts().endsWith("出发\n岔路口\n点击上面的选项，可从该选项重新开始新的历程\n"));
        Host.click(R.id.img_help);
        assertTrue(Host.texts().contains("这里是你走过的路线。"));
        Host.back();
        Host.row(0, R.id.lay_item);
        Host.press(Host.dialog(TipDialog.class), R.id.btn_confirm);
        Host.services();
        // The earlier node is sent with its sceneMark and a mapId. ApiServer clears the route from
        // that node on and adds the scene back, so the map below lists only 出发.
        assertTrue(ApiServer.requests().toString().contains("sceneMark=s101_1&mapId="));
        assertNull(Host.find(RouteLayer.class));
        Host.click(R.id.img_map);
        // With the route down to one node, that node is also the last, so tapping it continues the
        // story without a confirm.
        assertTrue(Host.texts().endsWith("出发\n点击【开头】按钮，开始你的故事的探险吧\n"));
        Host.row(0, R.id.lay_item);
        assertTrue(Host.current() instanceof StoryBodyActivity);
    }

    /** J18: an ending reached while playing is given by the server: its card pops up on the player and closes by itself; it shows in the atlas; its card leads to my ending's route, another's to the guide. */
    @Test
    public void endingGainedWhilePlayingShowsInTheAtlas() throws Exception {
        toCrossroads();
        Host.idle(3000);
        Host.choose(R.id.text_answer, 0);
        Host.idle(3000);
        Host.choose(R.id.img_answer, 1);
        Host.services();
        Host.click(R.id.btn_right);   // "next" on the ending's clip gives its ending: its card pops up on the player screen
        Host.services();
        AtlasDialog card = Host.dialog(AtlasDialog.class);
        assertEquals("落水的小熊", ((TextView) card.findViewById(R.id.txt_title)).getText());
        Thread.sleep(3000);   // the card's lifetime runs on the app's ticks (real time)
        // At most 20 settles, so a card that never closes fails the assertion below instead of
        // hanging the test.
        for (int i = 0; i < 20 && card.isShowing(); i++) {
            Host.settle();
        }
        assertFalse(card.isShowing());
        assertTrue(Host.current() instanceof StoryBodyActivity);
        Host.idle(3000);
        Host.idle(3000);
        Thread.sleep(300);   // the player closes on its tick after the end
        Host.services();
        // ApiServer answers playerLabel/give with a card only the first time a label is owned, and
        // copies the current route for it then.
        assertTrue(ApiServer.requests().contains("POST story/playerLabel/give {\"playerId\":\"20001\",\"labelId\":502}"));
        assertTrue(Host.texts().endsWith("小河边\n掉进小河\n点击上面的选项，可从该选项重新开始新的历程\n"));
        Host.back();
        Host.click(R.id.lay_end);
        // 1/2: the player owns one of this story's two labels, and the atlas lists both, owned or
        // not.
        assertTrue(Host.texts().endsWith("1\n/2\n勇敢的探险家\n落水的小熊\n"));
        Host.row(1);
        assertEquals("落水的小熊", ((TextView) Host.dialog(AtlasDialog.class).findViewById(R.id.txt_title)).getText());
        Host.press(Host.dialog(AtlasDialog.class), R.id.btn_cancel);
        // An owned ending's card leads to the route copied when the label was given, so the list
        // runs up to the ending's scene.
        assertTrue(Host.texts().contains("出发\n岔路口\n走左边的小路\n走右边的小路\n小河边\n掉进小河\n"));
        Host.back();
        Host.row(0);
        Host.press(Host.dialog(AtlasDialog.class), R.id.btn_cancel);
        // The unowned ending's card leads to its example route, built scene by scene from the
        // catalogue.
        assertTrue(Host.texts().contains("出发\n岔路口\n走左边的小路\n走右边的小路\n山洞\n森林深处\n回家\n"));
        // ApiServer knows no label 0 and answers an empty list, so only the form of the request is
        // checked.
        BookData.getInstance().getExampleList(102, 0);   // another book's guide than the one open
        Host.settle();
        assertTrue(ApiServer.requests().contains("GET story/playerMapExample/page/example playerId=20001&storyId=102&labelId=0"));
    }

    /** J20: the bag shows the props gained; the settings set the volume and the screen-off time, and mark the book a favourite. */
    @Test
    public void bagAndStorySettings() throws Exception {
        Host.book("森林大冒险");
        Host.click(R.id.lay_start);
        Host.click(R.id.txt_bag);
        // ApiServer adds a scene's props to the bag only on the player's first visit to that
        // scene.
        assertTrue(Host.texts().contains("苹果\n2\n"));
        Host.back();
        Host.click(R.id.img_more);
        assertTrue(Host.texts().endsWith("音量调节\n亮屏时长\n收藏故事\n"));
        Host.row(0);
        Host.click(R.id.lay_add);
        assertTrue(Host.texts().contains("音量调整\n1档\n"));
        Host.back();
        Host.row(1);
        Host.click(R.id.lay_add);
        // Storage keeps the screen-off time as a string.
        assertEquals("30", Storage.get("_wake_time_"));
        assertTrue(Host.texts().contains("30秒后息屏"));
        Host.back();
        Host.row(2);
        assertTrue(Host.texts().endsWith("取消收藏\n"));
        // Status 1 adds the book to the player's favourites, and the settings row then offers to
        // cancel.
        assertTrue(ApiServer.requests().contains("POST story/api/favorite/toggle {\"playerId\":\"20001\",\"storyId\":101,\"status\":1}"));
    }
}
