/*
 * Wraps the share SDK in two static calls. checkShare asks whether the share service supports base
 * version 1 and, failing that, version 2. share packs a description and thumbnail into a message
 * whose extend object names XTCAppActivity as the page to start, then sends it with APP_KEY. Each
 * call builds its own ShareMessageManager from the given Activity, so no state is kept between
 * calls.
 */
package com.pelviro.story;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brirevan.shareapi.share.communication.SendMessageToXTC;
import com.brirevan.shareapi.share.manager.ShareMessageManager;
import com.brirevan.shareapi.share.shareobject.XTCAppExtendObject;
import com.brirevan.shareapi.share.shareobject.XTCShareMessage;

public class XTCShare {
    private static final String APP_KEY = "YOUR_XTC_APP_KEY";

    //检测分享服务是否安装
    public static boolean checkShare(Activity context) {
        ShareMessageManager shareMessageManager = new ShareMessageManager(context);
        // Version 1 is tried first, and version 2 is asked about only when 1 is reported absent,
        // so either one is enough to return true.
        boolean haveBase = shareMessageManager.checkBaseVersion(1);
        if (haveBase) {
            return true;
        } else {
            // 再检测基础版本 2
            return shareMessageManager.checkBaseVersion(2);
        }
    }

    public static void share(Activity context, String msg, Bitmap img) {
        //初始化一个 双端手表分享信息 对象,此类会返回一个可以供分享的对象
        XTCAppExtendObject xtcAppExtendObject = new XTCAppExtendObject();
        //分享内容启动双端的页面类名
        xtcAppExtendObject.setStartActivity(XTCAppActivity.class.getName());
        //创建一个 双端手表分享信息 对象
        XTCShareMessage xtcShareMessage = new XTCShareMessage();
        //设置要分享的对象
        xtcShareMessage.setShareObject(xtcAppExtendObject);
        //设置分享需要的缩略图
        xtcShareMessage.setThumbImage(img);
        //设置分享的描述
        xtcShareMessage.setDescription(msg);
        //初始化 分享请求 对象 用于发送给双端手表
        SendMessageToXTC.Request sendMessageRequest = new SendMessageToXTC.Request();
        //发送请求的数据
        sendMessageRequest.setMessage(xtcShareMessage);
        //以下就可以开始分享了
        ShareMessageManager shareMessageManager = new ShareMessageManager(context);
        // Whatever this call reports is not read, so share gives its caller no status.
        shareMessageManager.sendRequestToXTC(sendMessageRequest, APP_KEY);
    }
}
