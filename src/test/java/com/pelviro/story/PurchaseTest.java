/*
 * Tests of the ways to become a member: a VIP product ordered through the watch pay SDK, a pay
 * code that closes once membership starts, and the contact-us code. ApiServer switches such as
 * setVipCode and setMember are set before the app asks, so they decide what the server answers.
 * Results are read from recorded requests, the log, toasts, the open layers and PlayerInfo.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.layer.PurchaseLayer;
import com.pelviro.story.layer.QRCodeLayer;
import com.pelviro.story.layer.TipDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apistub.ApiServer;

public class PurchaseTest extends AppTest {

    /** J29: with no VIP code to scan, VIP shows the products; one is ordered through the watch pay SDK, which answers unpaid. */
    @Test
    public void vipProductOrderedByWatchPayStaysUnpaid() throws Exception {
        // With no VIP code, the VIP button leads through the consent dialog to the product list
        // instead of a code to scan.
        ApiServer.setVipCode(false);
        Host.signedIn();
        RecyclerView home = Host.find(RecyclerView.class);
        Host.tapGap();
        // The VIP image sits in the second home row, adapter position 1.
        home.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_vip).performClick();
        Host.follow();
        Host.press(Host.dialog(TipDialog.class), R.id.btn_cancel);
        assertNotNull(Host.find(PurchaseLayer.class));
        // Ordering the first product posts goods 601 with payType 4 and coupon 0. The SDK's
        // failure is logged as code -1 and VIP stays off.
        Host.row(0);
        assertTrue(ApiServer.requests().contains("POST cif/order/api/createBbkOrder {\"goodsId\":601,\"payType\":4,\"userId\":\"10001\",\"couponId\":0}"));
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("XTCAppActivity");
        assertEquals("支付失败 code=-1", log.get(log.size() - 1).msg);
        assertFalse(PlayerInfo.getInstance().isVip());
    }

    /** An H5 order's pay code (the roots of other channels) closes once the member end time changes. */
    @Test
    public void payCodeClosesWhenMembershipStarts() throws Exception {
        // Launches AppActivity and passes its confirm and two skip screens before ordering.
        Host.launch(AppActivity.class);
        Host.click(R.id.btn_confirm);
        Host.click(R.id.skip);
        Host.click(R.id.skip);
        // Orders goods 601 with type 2. The pay code that follows is drawn into qrcode_img.
        PlayerInfo.getInstance().createXMOrder(601, 2);
        Host.follow();
        assertNotNull(((ImageView) Host.current().findViewById(R.id.qrcode_img)).getDrawable());
        ApiServer.setMember(true);
        // Settles up to 20 times, stopping as soon as the layer closes after the server reports
        // the membership.
        for (int i = 0; i < 20 && Host.find(QRCodeLayer.class) != null; i++) {
            Host.settle();
        }
        assertNull(Host.find(QRCodeLayer.class));
        assertEquals("开通成功，快去听故事吧！", ShadowToast.getTextOfLatestToast());
    }

    /** Contact us shows the service's code to scan. */
    @Test
    public void contactUsShowsItsCode() throws Exception {
        Host.signedIn();
        Host.tap("功能");
        Host.tap("联系客服");
        assertNotNull(((ImageView) Host.current().findViewById(R.id.qrcode_img)).getDrawable());
    }
}
