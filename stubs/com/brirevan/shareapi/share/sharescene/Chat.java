// Stand-in for the watch maker's share SDK: the chat scene (a share to a chat on the watch).
package com.brirevan.shareapi.share.sharescene;

import android.os.Bundle;

import com.brirevan.shareapi.share.communication.BaseResponse;
import com.brirevan.shareapi.share.communication.SendMessageToXTC;
import com.brirevan.shareapi.share.interfaces.IBundleSerialize;
import com.brirevan.shareapi.share.interfaces.Scene;

public class Chat implements Scene {
    @Override
    public void toBundle(Bundle bundle) {
        bundle.putInt("_xtc_api_chat_share_type", getType());
    }

    @Override
    public IBundleSerialize fromBundle(Bundle bundle) {
        return this;
    }

    @Override
    public BaseResponse checkArgs() {
        BaseResponse response = new SendMessageToXTC.Response();
        response.setCode(1);
        return response;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTargetClassName() {
        return "com.brirevan.open.share.chat.activity";
    }

    @Override
    public String getPackageName() {
        return "com.brirevan.chat";
    }

    @Override
    public String getAppName() {
        return "聊天";
    }
}
