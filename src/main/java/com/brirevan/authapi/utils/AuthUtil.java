/*
 * Static helpers used by AuthApiManager: they read meta-data from another installed package
 * through PackageManager, check connectivity, and report errors back to the calling activity. A
 * missing package never throws out of the meta-data lookups; they return -1 or null instead.
 * sendResponse is how early failures reach the caller: it starts the caller's own activity with a
 * Resp bundle, so the normal handleIntent path delivers the error.
 */
package com.brirevan.authapi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.brirevan.authapi.communication.SendAuth;

public class AuthUtil {

    private static final String TAG = "Auth_" + AuthUtil.class.getSimpleName();

    /**
     * 获取宿主apk中meta-data的int值
     *
     * @param context 上下文
     * @param pkgName 包名
     * @param metaName meta-data名称
     * @return meta-data的值，获取失败返回-1
     */
    public static int getHostMetaInt(Context context,String pkgName,String metaName){
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName,PackageManager.GET_META_DATA);
            // When meta-data exists but lacks the key, Bundle.getInt gives 0, which differs from
            // the -1 returned when the package has no meta-data at all.
            int hostSdkVersion = applicationInfo.metaData == null ? -1 : applicationInfo.metaData.getInt(metaName);
            Log.d(TAG, "get meta info = " + hostSdkVersion);
            return hostSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is logged, and the method falls through to return
            // -1.
            Log.e(TAG, "get meta info error = " + e.getMessage());
        }
        return -1;
    }

    /**
     * 获取宿主apk中meta-data的字符串值
     *
     * @param context 上下文
     * @param pkgName 包名
     * @param metaName meta-data名称
     * @return meta-data的值，获取失败返回null
     */
    public static String getHostMetaString(Context context, String pkgName, String metaName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName,PackageManager.GET_META_DATA);
            // Returns null both when the package has no meta-data and when the named entry is
            // absent.
            return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(metaName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断网络是否可用
     *
     * @param context 上下文
     * @return 布尔值
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;
        ConnectivityManager cManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An unavailable connectivity service is treated as not connected.
        if (cManager != null) {
            NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
            // Only the active network is consulted; no active network counts as disconnected.
            connected = (networkInfo != null) && networkInfo.isConnected();
        }
        return connected;
    }

    /**
     * 向调用方Activity返回错误信息
     *
     * @param context 上下文
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    public static void sendResponse(Context context,String errCode, String errMsg) {
        SendAuth.Resp response = new SendAuth.Resp();
        // Only the error fields are set, so the bundle carries null code and state, plus whatever
        // the base type writes.
        response.errorCode = errCode;
        response.errorDesc = errMsg;
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        response.toBundle(bundle);
        // The intent targets the context's own package and class, so it relaunches the caller.
        // AuthApiManager calls this only after confirming the context is an Activity, which
        // startActivity needs when no new-task flag is set.
        intent.setClassName(context.getPackageName(),context.getClass().getName());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
