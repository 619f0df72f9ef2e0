// Stand-in for the watch maker's share SDK: reads a share result or a shared message from an intent.
package com.brirevan.shareapi.share.manager;

import android.content.Intent;
import android.os.Bundle;

import com.brirevan.shareapi.share.communication.SendMessageToXTC;
import com.brirevan.shareapi.share.communication.ShowMessageFromXTC;
import com.brirevan.shareapi.share.interfaces.IResponseCallback;
import com.brirevan.shareapi.share.interfaces.IXTCCallback;

public class XTCCallbackImpl implements IXTCCallback {

    /**
     * Command type 1 is the result of a share sent from here, 2 a shared message opened here; other intents are ignored.
     */
    @Override
    public void handleIntent(Intent intent, IResponseCallback callback) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || callback == null) {
            return;
        }
        int type = extras.getInt("xtc_share_command_type");
        if (type == 1) {
            SendMessageToXTC.Response response = new SendMessageToXTC.Response();
            response.fromBundle(extras);
            callback.onResp(response.getCode() == 1, response);
        } else if (type == 2) {
            ShowMessageFromXTC.Request request = new ShowMessageFromXTC.Request();
            request.fromBundle(extras);
            callback.onReq(request);
        }
    }
}
