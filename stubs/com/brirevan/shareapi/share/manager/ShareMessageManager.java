// Stand-in for the watch maker's share SDK: checks the watch host of a scene and sends it the share request.
package com.brirevan.shareapi.share.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.brirevan.shareapi.share.communication.SendMessageToXTC;
import com.brirevan.shareapi.share.interfaces.Scene;
import com.brirevan.shareapi.share.sharescene.Chat;
import com.brirevan.shareapi.share.sharescene.Moment;

public class ShareMessageManager {
    private static final String TAG = "Share_ShareMessageManager";
    private final Activity activity;

    public ShareMessageManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Base version 1 is the chat host, 2 the moment host; true when that host declares a share version.
     */
    public boolean checkBaseVersion(int baseVersion) {
        Scene scene = baseVersion == 2 ? new Moment() : new Chat();
        Bundle meta = hostMeta(scene.getPackageName());
        return meta != null && meta.getInt("com.brirevan.open.share.version") >= 1;
    }

    /**
     * Starts the scene host's share activity with the request; with no scene, chat if its host is there, else moment.
     */
    public boolean sendRequestToXTC(SendMessageToXTC.Request request, String appKey) {
        if (request.getScene() == null) {
            request.setScene(checkBaseVersion(1) ? new Chat() : new Moment());
        }
        if (request.checkArgs().getCode() != 1) {
            return false;
        }
        Scene scene = request.getScene();
        Bundle meta = hostMeta(scene.getPackageName());
        String className = meta == null ? null : meta.getString(scene.getTargetClassName());
        if (className == null) {
            Log.e(TAG, "no share activity in " + scene.getPackageName());
            return false;
        }
        request.setTransaction(String.valueOf(System.currentTimeMillis()));
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        bundle.putString("xtc_share_app_key", appKey);
        bundle.putString("xtc_share_caller_package", activity.getPackageName());
        Intent intent = new Intent();
        intent.setClassName(scene.getPackageName(), className);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        return true;
    }

    private Bundle hostMeta(String pkgName) {
        try {
            return activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
