/*
 * Static helpers that build share and payment requests for external SDKs from this app's data. The
 * checks ask ShareMessageManager whether base versions 1 (chat) and 2 (moment) are supported, and
 * each share method returns without sending when its check fails. Share messages name
 * XTCAppActivity as the activity to start and carry the current user id as ext info, which
 * XTCAppActivity.onReq reads back. pay converts a JSON order into a pay request and sends it,
 * printing and swallowing any parse or cast error.
 */
package com.pelviro.story;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelviro.story.data.PlayerInfo;
import com.brirevan.payapi.contact.ProductInfo;
import com.brirevan.payapi.contact.SendPayMesToXTC;
import com.brirevan.payapi.paymanager.PayApiManager;
import com.brirevan.shareapi.share.communication.SendMessageToXTC;
import com.brirevan.shareapi.share.manager.ShareMessageManager;
import com.brirevan.shareapi.share.shareobject.XTCAppExtendObject;
import com.brirevan.shareapi.share.shareobject.XTCShareMessage;
import com.brirevan.shareapi.share.sharescene.Chat;
import com.brirevan.shareapi.share.sharescene.Moment;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XTCUtils {
    /**
     * Key sent with every share request.
     */
    private static final String APP_KEY = "YOUR_XTC_APP_KEY";

    public static boolean checkShare(Activity activity) {
        ShareMessageManager shareMessageManager = new ShareMessageManager(activity);
        // True if either chat (1) or moment (2) is supported. The moment check runs only when chat
        // is not supported.
        boolean canChat = shareMessageManager.checkBaseVersion(1);
        if (canChat) {
            return true;
        }
        return shareMessageManager.checkBaseVersion(2);
    }

    public static boolean canShareChat(Activity activity) {
        ShareMessageManager shareMessageManager = new ShareMessageManager(activity);
        return shareMessageManager.checkBaseVersion(1);
    }

    public static boolean canShareMoment(Activity activity) {
        ShareMessageManager shareMessageManager = new ShareMessageManager(activity);
        return shareMessageManager.checkBaseVersion(2);
    }

    public static void shareToChat(Activity activity, String txt, Bitmap bitmap) {
        if (!canShareChat(activity)) {
            return;
        }
        SendMessageToXTC.Request request = _createRequest(txt, bitmap);
        // The request body is the same for both scenes; only the scene set here decides where the
        // message goes.
        request.setScene(new Chat());
        // 发送分享请求
        ShareMessageManager shareMessageManager = new ShareMessageManager(activity);
        shareMessageManager.sendRequestToXTC(request, APP_KEY);
    }

    public static void shareToMoment(Activity activity, String txt, Bitmap bitmap) {
        if (!canShareMoment(activity)) {
            return;
        }
        SendMessageToXTC.Request request = _createRequest(txt, bitmap);
        request.setScene(new Moment());
        // 发送分享请求
        ShareMessageManager shareMessageManager = new ShareMessageManager(activity);
        shareMessageManager.sendRequestToXTC(request, APP_KEY);
    }

    private static SendMessageToXTC.Request _createRequest(String txt, Bitmap bitmap) {
        XTCAppExtendObject appExtendObject = new XTCAppExtendObject();
        appExtendObject.setStartActivity(XTCAppActivity.class.getName());
        appExtendObject.setExtInfo(PlayerInfo.getInstance().getUserId());
        // 创建XTCShareMessage并设置图片
        XTCShareMessage shareMessage = new XTCShareMessage();
        shareMessage.setShareObject(appExtendObject);
        // The thumbnail is set only when a bitmap is given; the description is always set.
        if (bitmap != null) {
            shareMessage.setThumbImage(bitmap);
        }
        shareMessage.setDescription(txt);
        // 创建SendMessageToXTC.Req
        SendMessageToXTC.Request request = new SendMessageToXTC.Request();
        request.setMessage(shareMessage);
        return request;
    }

    /**
     * 分享
     *
     * @param activity 启动XTC APP页面的Activity
     */
    public static void share(Activity activity, String txt, Bitmap bitmap) {
        // Passes when either scene is supported. Unlike shareToChat and shareToMoment, it sets no
        // scene and sets the thumbnail without checking for null.
        if (!checkShare(activity)) {
            return;
        }
        XTCAppExtendObject appExtendObject = new XTCAppExtendObject();
        appExtendObject.setStartActivity(XTCAppActivity.class.getName());
        appExtendObject.setExtInfo(PlayerInfo.getInstance().getUserId());
        // 创建XTCShareMessage并设置图片
        XTCShareMessage shareMessage = new XTCShareMessage();
        shareMessage.setShareObject(appExtendObject);
        shareMessage.setThumbImage(bitmap);
        shareMessage.setDescription(txt);
        // 创建SendMessageToXTC.Req
        SendMessageToXTC.Request request = new SendMessageToXTC.Request();
        request.setMessage(shareMessage);
        // 发送分享请求
        ShareMessageManager shareMessageManager = new ShareMessageManager(activity);
        shareMessageManager.sendRequestToXTC(request, APP_KEY);
    }


    public static void pay(Activity activity, Object arg) {
        try {
            // arg must be a JSONObject. A wrong type, or any missing key, throws and is caught
            // below, so no request is sent.
            JSONObject jo = (JSONObject) arg;
            PayApiManager payApiManager = new PayApiManager(activity);
            SendPayMesToXTC.Request request = new SendPayMesToXTC.Request();
            request.appId = "YOUR_XTC_APP_ID";
            request.orderId = jo.getString("refundOrderId");
            request.openId = jo.getString("openId");
            request.checkCode = jo.getString("checkCode");
            request.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
            // Prices are parsed from strings into BigDecimal, so a value like "9.90" keeps both
            // decimals. A non-numeric string throws NumberFormatException.
            request.totalPrice = new BigDecimal(jo.getString("totalFee"));
            request.describeTitle = jo.getString("title");

            ArrayList<ProductInfo> productInfos = new ArrayList<>();

            JSONArray products = jo.getJSONArray("productInfos");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                ProductInfo productInfo = new ProductInfo();
                productInfo.setProductId(product.getString("productId"));
                productInfo.setProductName(product.getString("productName"));
                productInfo.setPrice(new BigDecimal(product.getString("price")));
                productInfo.setNumber(product.getInt("number"));
                productInfos.add(productInfo);
            }

            // The list is serialized with toString, and the class name is removed from the text.
            // The result therefore depends on the format of ProductInfo.toString.
            request.productInfos = productInfos.toString().replace("ProductInfo", "");
            Log.d("XTC_PAY", request.productInfos);

            // Sent only after every product has parsed. The reply reaches
            // XTCAppActivity.onResponse when checkIntent passes the returning intent to
            // PayApiManager.
            payApiManager.sendRequestToXTC(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
