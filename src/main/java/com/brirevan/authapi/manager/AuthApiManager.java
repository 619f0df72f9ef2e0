/*
 * Entry point for a caller app: it sends authorization requests to the auth-center package and
 * reads results from the intent that relaunches the caller. sendRequestToXTC checks the context,
 * request, network and the host's advertised version, stamps a transaction id, and hands the
 * bundle to AuthMessageManager. Network and version failures are reported through
 * AuthUtil.sendResponse, which restarts the same activity with error extras that handleIntent then
 * parses. The constructor's context must be an Activity for sending to succeed.
 */
package com.brirevan.authapi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brirevan.authapi.communication.BaseRequest;
import com.brirevan.authapi.communication.SendAuth;
import com.brirevan.authapi.interfaces.IAuthApiEventHandler;
import com.brirevan.authapi.utils.AuthUtil;

import java.util.UUID;

public class AuthApiManager {

    private static final String TAG = "Auth_" + AuthApiManager.class.getSimpleName();
    private Context context;

    public AuthApiManager(Context context) {
        this.context = context;
    }

    /**
     * 解析启动第三方应用的intent
     *
     * @param intent 第三方Activity获取的intent
     * @param handler 回调
     */

    public void handleIntent(Intent intent, IAuthApiEventHandler handler) {
        // Without extras there is no response to parse, so the call returns without notifying the
        // handler.
        if (intent == null || intent.getExtras() == null || handler == null) {
            Log.d(TAG, "current intent or callback is null");
            return;
        }

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.fromBundle(intent.getExtras());
        resp.checkArgs();

        // The handler is called only when errorCode is non-empty, so extras with no error code, or
        // an empty one, produce no callback.
        if (!TextUtils.isEmpty(resp.errorCode)) {
            handler.onResp(resp);
        }
    }

    /**
     * 第三方向认证中心请求授权
     *
     * @param baseReq 请求对象
     * @return 发送是否成功
     */
    public boolean sendRequestToXTC(BaseRequest baseReq) {

        //context为空，或者不是activity类型的context，不支持
        if (context == null) {
            Log.e(TAG, "sendRequestToXTC but the context is null!");
            return false;
        }

        if (baseReq == null) {
            Log.d(TAG, "sendRequestToXTC but baseRequest is null!");
            return false;
        }
        // The package and class name checked here are what AuthUtil.sendResponse later uses to
        // address error intents back to this activity.
        if (!(context instanceof Activity)
                || TextUtils.isEmpty(context.getPackageName())
                || TextUtils.isEmpty(context.getClass().getName())) {
            Log.e(TAG, "you should use an activity context here!");
            return false;
        }

        //判断网络是否可用
        if (!AuthUtil.isConnected(context)) {
            Log.e(TAG, "network is not connected");
            // Failure is signalled twice: the caller activity is relaunched with error code "-2",
            // and false is returned.
            AuthUtil.sendResponse(context, "-2", "network_error");
            return false;
        }

        //验证传入的数据
        if (!baseReq.checkArgs()) {
            Log.e(TAG, "sendReq checkArgs fail");
            return false;
        }

        //判断版本号
        String targetPkgName = "com.brirevan.setting";
        String targetClassName = "com.brirevan.auth.center.activity";
        String targetMinSdkVersion = "com.brirevan.auth.center.version";

        // Evaluates to -1 when the host package is missing or has no meta-data, and to 0 when the
        // key is absent. Both fall below 1 and lead to the "-3" response.
        int hostSdkVersion = AuthUtil.getHostMetaInt(context, targetPkgName, targetMinSdkVersion);
        Log.d(TAG, "hostSdkVersion: " + hostSdkVersion);
        if (hostSdkVersion < 1) {
            Log.d(TAG, "check sdk version fail");
            AuthUtil.sendResponse(context, "-3", "version_not_support");
            return false;
        }

        // Milliseconds followed directly by the UUID text with no separator, for example
        // "1234567890123" plus a 36-character UUID. It is set before toBundle so it is written
        // into the request bundle.
        baseReq.transaction = String.valueOf(System.currentTimeMillis()) + UUID.randomUUID();

        Bundle reqBundle = new Bundle();
        baseReq.toBundle(reqBundle);

        if (baseReq.getType() == 3) {
            AuthMessageManager.Args args = new AuthMessageManager.Args();
            args.bundle = reqBundle;
            args.targetPkgName = targetPkgName;
            // The target activity class is read from the host's meta-data rather than fixed, and
            // it is null if that entry is absent.
            args.targetClassName = AuthUtil.getHostMetaString(context, targetPkgName, targetClassName);
            return AuthMessageManager.send(context, args);
        }
        Log.e(TAG, "don't know baseReq type : " + baseReq.getType());
        return false;
    }

}
