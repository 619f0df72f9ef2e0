/*
 * Robolectric tests of account and app-wide behaviour, driven through the Host helper and the
 * ApiServer stub. They launch the app's root activities, tap through the terms and feature
 * screens, fake connectivity broadcasts, and check toasts, dialogs, layers and recorded requests.
 * Some app code runs on real timers and real sockets, so run and pause let wall-clock time pass
 * while idling the main looper. A test sets a server answer with answerNext before the action that
 * sends the request.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelviro.story.core.Storage;
import com.pelviro.story.layer.BuyDialog;
import com.pelviro.story.layer.FeatureLayer;
import com.pelviro.story.layer.LoadDialog;
import com.pelviro.story.layer.QRCodeLayer;
import com.pelviro.story.layer.RankLayer;
import com.pelviro.story.layer.UserHeadLayer;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.ox.util.UniqueDeviceUtils;
import com.pelviro.story.view.ScrollPickView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

import apistub.ApiServer;

public class AccountTest extends AppTest {

    /** The app drops taps closer than 500 ms apart by the wall clock. */
    private static void pause(long ms) {
        try {
            // An interrupt fails the test instead of being swallowed, so a wait that was cut short
            // cannot pass silently.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the tile whose title is shown (a grid item's image takes the tap). */
    private static void tapTile(String title) {
        Host.tapGap();
        ArrayList<View> found = new ArrayList<>();
        // Collects every view in the current window that shows the title. The first match's parent
        // is taken as the tile, and its img_bg gets the click. With no match, get(0) throws
        // IndexOutOfBoundsException.
        Host.current().getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.img_bg).performClick();
        Host.follow();
    }

    /** Opens a page, checks its text and goes back. */
    private static void page(int id, String text) {
        Host.click(id);
        assertTrue(Host.texts().contains(text));
        Host.click(R.id.close);
    }

    /** J2: the agreement pages open from the terms screen and from settings; the ICP entry shows its QR code. */
    @Test
    public void agreementPagesOpenFromTheTermsAndFromSettings() {
        Host.launch(XTCAppActivity.class);
        page(R.id.txt_xy, "这里是《用户协议》");
        page(R.id.txt_ys, "这里是《隐私政策》");
        // After the two agreement pages, the test confirms, clicks skip twice and opens lay_gn to
        // reach the more-settings tile.
        Host.click(R.id.btn_confirm);
        Host.click(R.id.skip);
        Host.click(R.id.skip);
        Host.click(R.id.lay_gn);
        tapTile("更多设置");
        page(R.id.txt_xy, "这里是《用户协议》");
        page(R.id.txt_ys, "这里是《隐私政策》");
        page(R.id.txt_etys, "这里是《儿童隐私保护指引》");
        Host.click(R.id.txt_icp);
        // The ICP entry must both open a QRCodeLayer and leave a drawable in qrcode_img.
        assertNotNull(Host.find(QRCodeLayer.class));
        assertNotNull(((ImageView) Host.current().findViewById(R.id.qrcode_img)).getDrawable());
    }

    /** J4: the other roots log in as a guest by device id; a server answer 598 logs in again. */
    @Test
    public void otherRootsLogInAsGuestAndAgainOnExpiry() {
        Host.launch(NewAppActivity.class);
        // The stub answers the next home-list request with code 598, which must make the app log
        // in again.
        ApiServer.answerNext("story/api/category/homeList", "598");
        Host.click(R.id.btn_confirm);
        assertNotNull(Host.find(UserHeadLayer.class));
        Host.close();
        Host.launch(AppActivity.class);
        assertNotNull(Host.find(UserHeadLayer.class));
        String login = "POST cif/login/accountLogin {\"type\":1,\"account\":\"" + UniqueDeviceUtils.getInstance().getUniqueDeviceId();
        // Three logins are expected with the device id as the account: the first launch, the one
        // after the 598, and the second root's launch.
        assertEquals(3, ApiServer.requests().stream().filter(r -> r.startsWith(login)).count());
    }

    /** J5: network changes toast; while a request runs the loading indicator shows; a server error toasts its message, with its voice tip when it has one. */
    @Test
    public void networkChangesLoadingAndServerErrorsShow() {
        Host.launch(XTCAppActivity.class);
        // Mobile data and no network each toast their message. Switching to Wi-Fi must show
        // nothing, which is checked by the toast count staying the same.
        net(ConnectivityManager.TYPE_MOBILE);
        assertEquals("你当前正在使用流量环境，请注意流量消耗", ShadowToast.getTextOfLatestToast());
        net(-1);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        net(ConnectivityManager.TYPE_WIFI);
        assertEquals(shown, ShadowToast.shownToastCount());
        Host.click(R.id.btn_confirm);
        // The sex save fails with code 500 and a message. The load dialog must show right after
        // the click and be gone once the answer is handled, and the flow still reaches the head
        // layer.
        ApiServer.answerNext("story/playerInfo/saveSex", "500", "保存失败");
        Host.current().findViewById(R.id.btn_boy).performClick();
        Host.current().findViewById(R.id.btn_confirm).performClick();
        Dialog load = ShadowDialog.getLatestDialog();
        assertTrue(load instanceof LoadDialog && load.isShowing());
        Host.settle();
        assertFalse(load.isShowing());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.find(UserHeadLayer.class));
        // An error that a child meets plays its voice tip with the toast: too few points for the shop's unicorn.
        Host.click(R.id.skip);
        Host.click(R.id.skip);
        Host.tap("福利");
        Host.tap("兑换");
        // Row 0's second item is the one the test expects to cost more points than the player has.
        Host.row(0, R.id.layout_item2);
        Host.press(Host.dialog(BuyDialog.class), R.id.btn_confirm);
        assertEquals("积分不够，去做任务赚积分吧", ShadowToast.getTextOfLatestToast());
        // The error voice must be playing through the shared AudioPlayer under the tag errorTip,
        // with the stub's URL.
        assertEquals("errorTip", AudioPlayer.getInstance().getTag());
        assertEquals("http://cdn.story.example/voice/need_score.mp3", AudioPlayer.getInstance().getUrl());
    }

    private static void net(int type) {
        ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
        // A type below 0 clears the active network. The app learns of the change only through a
        // real CONNECTIVITY_ACTION broadcast, and settle lets its receiver run.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
    }

    /** J5's error path: a request that gets no answer toasts "network bad". */
    @Test
    public void aRequestWithNoAnswerToastsNetworkBad() throws Exception {
        Host.launch(AppActivity.class);
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 and closing the socket yields a local port with nothing listening.
        // Pointing http.proxyPort at it makes requests that use that property fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Host.click(R.id.btn_confirm);
            // Polls up to 100 times 50 ms, about 5 s, for the first toast, since the failure takes
            // real time to arrive.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                run(50);
            }
        } finally {
            // The old port is restored even when the wait throws, so later tests see the earlier
            // setting.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("网络不好，请检查网络", ShadowToast.getTextOfLatestToast());
        // With no answer, the flow must not move on to the head layer.
        assertNull(Host.find(UserHeadLayer.class));
    }

    /** J31: a left-edge swipe past half closes a screen; where the screen turns the swipe off, it stays. */
    @Test
    public void leftEdgeSwipeClosesAScreenUnlessItIsOff() {
        Host.home();
        Host.click(R.id.lay_gn);
        assertNotNull(Host.find(FeatureLayer.class));
        // The first swipe must close the feature layer and return to the home activity. On the
        // rank layer, after its picker is scrolled a full window width, the same swipe must leave
        // the layer open.
        swipe();
        assertTrue(Host.current() instanceof XTCAppActivity);
        Host.click(R.id.img_rank);
        Host.find(ScrollPickView.class).scrollBy(Host.current().getWindow().getDecorView().getWidth(), 0);
        swipe();
        assertNotNull(Host.find(RankLayer.class));
    }

    private static void swipe() {
        Activity a = Host.current();
        long t = SystemClock.uptimeMillis();
        // Down at x 5 makes this an edge touch. The moves go to 40, 80 and on up to 240 px at y
        // 200, each time stamp x ms after the down, and the up comes at 240 after 300 ms.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        for (int x = 40; x <= 240; x += 40) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 240, 200, 0));
        Host.settle();
    }

    /** J31: the screen stays on for the set time (here 2 s) after the last touch, also once it had gone off. */
    @Test
    public void screenStaysOnForTheSetTimeAfterTheLastTouch() {
        // The wake time is stored as text under _wake_time_; 2 keeps the test short.
        Storage.set("_wake_time_", "2");
        Activity a = Host.launch(XTCAppActivity.class);
        // First waits for the initial keep-on to lapse. A tap must then turn it back on and keep
        // it on for at least 500 ms, and after another wait it must be off again.
        runWhileOn(a);
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 400, 0));
        run(500);
        assertTrue(keptOn(a));
        runWhileOn(a);
        assertFalse(keptOn(a));
    }

    private static void runWhileOn(Activity a) {
        // Bounded to about 100 rounds of 50 ms, so a flag that never clears still ends the wait
        // and the following assertion reports it.
        for (int i = 0; i < 100 && keptOn(a); i++) {
            run(50);
        }
    }

    private static boolean keptOn(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Lets ms of wall-clock time pass while the app runs (the app's ticker runs on a real timer). */
    private static void run(long ms) {
        // Idles the main looper every 10 ms until ms have passed, so posted work that is due runs
        // between real sleeps.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(10);
        }
    }
}
