/*
 * Checks the app's shared helpers one by one: how UI opens screens and keeps its loading dialog,
 * CUtils's background test, BaseDialog's leave reporting, LoopLayoutManager's wrap-around and the
 * QR image from ZXingUtils. Most tests launch an activity first, then read the results back
 * through Robolectric's shadows or by decoding the output.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelviro.story.core.UI;
import com.pelviro.story.layer.LoadDialog;
import com.pelviro.story.layer.StoryListLayer;
import com.pelviro.story.layer.TipDialog;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.manager.LoopLayoutManager;
import com.pelviro.story.ox.zxing.ZXingUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the start and account jobs rest on (issue 4's own classes). */
public class RulesTest extends AppTest {

    /** Screens open as LayerActivity from the top activity, with the layer's class name and its extras. */
    @Test
    public void anOpenerStartsLayerActivityWithItsLayerAndExtras() {
        Host.launch(XTCAppActivity.class);
        UI.openBookList(2, 7L, "童话");
        // The opener starts LayerActivity and names the layer class in the "layer" extra. The
        // getters' default of 0 makes a missing extra fail the asserts.
        Intent i = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(StoryListLayer.class.getName(), i.getStringExtra("layer"));
        assertEquals(2, i.getIntExtra("typeId", 0));
        assertEquals(7L, i.getLongExtra("labelId", 0));
        assertEquals("童话", i.getStringExtra("title"));
    }

    /** The app is in the background when its own process is not in the foreground. */
    @Test
    public void theAppIsInTheBackgroundWhenItsProcessIs() {
        Host.launch(XTCAppActivity.class);
        assertFalse(CUtils.isApplicationInBackground());
        // The app's own package as process name, pid 1 and no package list. IMPORTANCE_CACHED is a
        // background importance, and setProcesses replaces the whole list the shadow reports.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(Host.app().getPackageName(), 1, null);
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(Host.app().getSystemService(ActivityManager.class)).setProcesses(List.of(own));
        assertTrue(CUtils.isApplicationInBackground());
    }

    /** One loading dialog while any key is open; it goes with the last key, or with clearLoad. */
    @Test
    public void loadingShowsWhileAnyKeyIsOpen() {
        Host.launch(XTCAppActivity.class);
        UI.showLoadByKey("a");
        Dialog load = ShadowDialog.getLatestDialog();
        UI.showLoadByKey("b");
        // A second key reuses the dialog already showing instead of stacking another.
        assertSame(load, ShadowDialog.getLatestDialog());
        UI.hideLoadByKey("a");
        // Key b is still open, so hiding a alone leaves the dialog up.
        assertTrue(load instanceof LoadDialog && load.isShowing());
        UI.hideLoadByKey("b");
        assertFalse(load.isShowing());
        UI.showLoadByKey("c");
        load = ShadowDialog.getLatestDialog();
        // clearLoad closes the dialog even though key c was never hidden.
        UI.clearLoad();
        assertFalse(load.isShowing());
        UI.showLoadByKey("c");
        // After clearLoad the next show builds a new dialog rather than reshowing the closed one.
        assertNotSame(load, ShadowDialog.getLatestDialog());
    }

    /** A dialog shown again has its layout once; closed by the back key then, it tells no leave (a button's was the last time's). */
    @Test
    public void aDialogShownAgainHasOneLayoutAndNoStaleLeave() {
        TipDialog tip = new TipDialog((BaseActivity) Host.launch(XTCAppActivity.class));
        List<BaseDialog.LeaveType> left = new ArrayList<>();
        tip.setLeaveListener(left::add);
        tip.show();
        Host.settle();
        Host.press(tip, R.id.btn_confirm);
        tip.show();
        Host.settle();
        // One child in the content frame after two show() calls means the second show did not add
        // the layout again.
        assertEquals(1, ((ViewGroup) tip.findViewById(android.R.id.content)).getChildCount());
        tip.cancel();
        Host.settle();
        // The listener collects every leave reported. The single LT_Confirm comes from the press,
        // so cancel() reported none and the press was not replayed.
        assertEquals(Arrays.asList(BaseDialog.LeaveType.LT_Confirm), left);
    }

    /** Past either end of the items the loop goes on with the other end. */
    @Test
    public void loopLayoutWrapsAroundBothWays() {
        RecyclerView rv = new RecyclerView(Host.app());
        rv.setLayoutManager(new LoopLayoutManager(RecyclerView.HORIZONTAL));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                // Each item is 200 px wide in a 320 px list, so fewer than two items fit and three
                // are enough to show wrapping in both directions.
                v.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 100);
        // Item 0 spans 0–200 and item 1 spans 200–400, of which 200–320 shows.
        assertEquals("0 1", positions(rv));
        rv.scrollBy(-100, 0);
        // −100 moves the items right: item 0 sits at 100–300 and item 1 at 300–500, still showing.
        // Item 2 wraps in before item 0 at −100–100.
        assertEquals("2 0 1", positions(rv));
        rv.scrollBy(500, 0);
        // +500 moves them left: item 0 goes to −400–−200 and item 1 to −200–0, both gone. Item 2
        // fills 0–200 and item 0 wraps round after it at 200–400.
        assertEquals("2 0", positions(rv));
    }

    /**
     * The adapter positions of the children in child-index order, separated by spaces.
     */
    private static String positions(RecyclerView rv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            b.append(i > 0 ? " " : "").append(rv.getChildAdapterPosition(rv.getChildAt(i)));
        }
        return b.toString();
    }

    /** The QR code is a 240 px square that reads back as its text. */
    @Test
    public void qrCodeHasItsSizeAndReadsBack() throws Exception {
        String url = "https://beian.miit.gov.cn/#/Integrated/index";
        Bitmap bmp = ZXingUtils.createQRCode(url);
        assertEquals(240, bmp.getWidth());
        assertEquals(240, bmp.getHeight());
        int[] px = new int[240 * 240];
        // getPixels fills px with ARGB ints at a stride of 240, the layout RGBLuminanceSource
        // reads.
        bmp.getPixels(px, 0, 240, 0, 0, 240, 240);
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, px)));
        // QRCodeReader.decode throws when it finds no code, so an unreadable image ends the test
        // with an exception.
        assertEquals(url, new QRCodeReader().decode(bin).getText());
    }
}
