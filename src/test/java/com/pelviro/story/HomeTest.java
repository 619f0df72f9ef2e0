/*
 * Tests the home screen and the lists it opens: the top row, popup, banner, book rows, categories,
 * favourites and ranks. Most checks compare Host.texts with the shown lines, or follow a tap with
 * assertCover. assertCover launches what the app started, checks that the cover of the expected
 * book is on top and goes back, so each test continues from where it tapped. Timed behaviour, such
 * as the banner's advance and smooth scrolls, is driven by idling the main looper, with real
 * sleeps where the wait is in real time.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.adapter.LabelAdapter;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.layer.CoverLayer;
import com.pelviro.story.layer.HistoryLayer;
import com.pelviro.story.layer.ImageDialog;
import com.pelviro.story.layer.QRCodeLayer;
import com.pelviro.story.view.AutoPickView;
import com.pelviro.story.view.ScrollPickView;

import org.junit.Test;

import java.time.Duration;

import apistub.ApiServer;

public class HomeTest extends AppTest {

    /** J7: the top row, the server's popup and its jump, the banner that advances and opens its book, rows, "more", back to top. */
    @Test
    public void homeShowsItsRowsAndOpensWhatTheyName() throws Exception {
        ApiServer.setMember(true);
        Host.home();
        // With no history, the history row shows its empty line right after the top row's texts.
        assertTrue(Host.texts().startsWith("功能\n福利\n暂无播放记录，快开始探索吧~\n分类\n收藏\n排行\n"));
        assertEquals(View.VISIBLE, Host.current().findViewById(R.id.img_vip).getVisibility());
        // The indexed children of the two top buttons must both be visible for a member account.
        assertEquals(View.VISIBLE, ((ViewGroup) Host.current().findViewById(R.id.lay_gn)).getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) Host.current().findViewById(R.id.lay_fl)).getChildAt(1).getVisibility());
        Host.dialog(ImageDialog.class).dismiss();   // the server's popup jumps (type 1) to the VIP code
        // Dismissing the popup makes the app start the code screen, which follow launches.
        Host.follow();
        assertNotNull(Host.find(QRCodeLayer.class));
        Host.back();
        AutoPickView banner = Host.find(AutoPickView.class);
        Thread.sleep(5200);   // the banner moves on by itself every 5 s, from book 101 to 102
        // Idling runs the banner's scroll animation so book 102 is under the touch point.
        idle(1000);
        long t = SystemClock.uptimeMillis();
        // A down and up at (150, 50) with no move in between is a tap on the banner's current
        // page.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 50, 0));
        assertCover(102);
        RecyclerView list = Host.current().findViewById(R.id.recyclerView);
        // Row 3 is scrolled into view and idled so the book's title can be tapped.
        list.scrollToPosition(3);
        idle(100);
        Host.tap("森林大冒险");
        assertCover(101);
        Host.tap("更多");
        assertTrue(Host.texts().startsWith("冒险故事\n森林大冒险\n月亮船\n"));
        Host.back();
        // Scrolling to the last item is what makes the back-to-top button show; tapping it must
        // put position 0 first and hide the button again.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2000);
        Host.tap("顶部");   // shown once the list is at its end
        idle(100);
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0)));
        assertEquals(View.INVISIBLE, Host.current().findViewById(R.id.btn_top).getVisibility());
        Host.tap("暂无播放记录，快开始探索吧~");
        assertNotNull(Host.find(HistoryLayer.class));
    }

    /** J8: categories open their story list; the favourites list follows what is favourited. */
    @Test
    public void categoriesAndFavouritesListTheirBooks() throws Exception {
        Host.home();
        Host.tap("分类");
        assertEquals("故事分类\n冒险故事\n睡前故事\n", Host.texts());
        Host.tap("睡前故事");
        assertEquals("睡前故事\n月亮船\n月亮船 第二季\n", Host.texts());
        Host.back();
        Host.back();
        Host.tap("收藏");
        assertEquals("我的收藏\n暂无收藏\n", Host.texts());
        // favoriteStory toggles: the first call adds book 102 and the second removes it; each
        // change shows on the open favourites page after settle.
        StoryData.getInstance().favoriteStory(102);   // as the heart in the story settings does
        Host.settle();
        assertEquals("我的收藏\n月亮船\n", Host.texts());
        StoryData.getInstance().favoriteStory(102);
        Host.settle();
        assertEquals("我的收藏\n暂无收藏\n", Host.texts());
        StoryData.getInstance().storyList();   // the paired list, once home's rows have cached their books
        Host.settle();
        // The paired list is expected to hold three books.
        assertEquals(3, StoryData.getInstance().getBookList().size());
    }

    /** J8: a label added at the top shifts the rows below; a tap on a shifted row opens that row's label. */
    @Test
    public void shiftedCategoryRowOpensItsOwnLabel() throws Exception {
        Host.home();
        Host.tap("分类");
        LabelAdapter labels = (LabelAdapter) Host.find(RecyclerView.class).getAdapter();
        // Inserts a copy of item 1 at position 0, so the first label moves to position 1; tapping
        // row 1 must open that label, so the click has to use the row's current position.
        labels.addItem(labels.getObject(1), 0);
        Host.settle();
        Host.row(1);
        assertTrue(Host.texts().startsWith("冒险故事\n"));
    }

    /** J9: ranks: the story page, the players' page with its range tabs, and a story row opens its book. */
    @Test
    public void ranksShowTwoPagesWithRangeTabs() throws Exception {
        Host.home();
        Host.tap("排行");
        assertTrue(Host.texts().startsWith("故事排行榜\n森林大冒险\n选一条路走进森林\n23456次收听\n月亮船"));
        ScrollPickView pages = Host.find(ScrollPickView.class);
        // One page width of scroll moves from the story ranking to the players' page.
        pages.smoothScrollBy(pages.getWidth(), 0);
        idle(2000);
        Host.settle();
        assertTrue(Host.texts().startsWith("收听达人榜\n周榜\n总榜\n小兔\n320\n"));
        Host.tap("总榜");
        // The total tab asks with rangeType 2 and rankType 1.
        assertTrue(ApiServer.requests().contains("GET story/rank/list playerId=20001&rangeType=2&rankType=1"));
        // One page width back returns to the story ranking, whose rows open their books.
        pages.smoothScrollBy(-pages.getWidth(), 0);
        idle(2000);
        Host.tap("月亮船");
        assertCover(102);
    }

    /**
     * Checks the cover layer and the bookId extra, whose default 0 never equals a book id used
     * here, then closes the cover so the caller is back where it tapped.
     */
    private static void assertCover(long bookId) {
        Host.follow();
        assertNotNull(Host.find(CoverLayer.class));
        assertEquals(bookId, Host.current().getIntent().getLongExtra("bookId", 0));
        Host.back();
    }

    /**
     * Advances looper time only; unlike Host.idle, it does not run StoryService commands.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
