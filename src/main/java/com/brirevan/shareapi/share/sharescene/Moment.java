/*
 * Describes the moment share scene, which puts its constant type number 2 into a Bundle. It also
 * reports a fixed target class, package and app name. Since the scene keeps no state, fromBundle
 * reads nothing and returns itself.
 */
package com.brirevan.shareapi.share.sharescene;

import android.os.Bundle;

import com.brirevan.shareapi.share.communication.BaseResponse;
import com.brirevan.shareapi.share.communication.SendMessageToXTC;
import com.brirevan.shareapi.share.interfaces.IBundleSerialize;
import com.brirevan.shareapi.share.interfaces.Scene;

public class Moment implements Scene {
    @Override
    public void toBundle(Bundle bundle) {
        // Writes getType(), so the value stored here is always 2. The key name says chat even for
        // this scene.
        bundle.putInt("_xtc_api_chat_share_type", getType());
    }

    @Override
    public IBundleSerialize fromBundle(Bundle bundle) {
        return this;
    }

    @Override
    public BaseResponse checkArgs() {
        // There are no fields to validate, so the check always gives code 1.
        BaseResponse response = new SendMessageToXTC.Response();
        response.setCode(1);
        return response;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTargetClassName() {
        // A constant that goes with getPackageName; neither value depends on state.
        return "com.brirevan.open.share.moment.activity";
    }

    @Override
    public String getPackageName() {
        return "com.brirevan.moment";
    }

    @Override
    public String getAppName() {
        return "好友圈";
    }
}
