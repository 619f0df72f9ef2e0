/*
 * Forwards system broadcasts to an optional listener: a connectivity change becomes a network type
 * from NetUtils, and a custom home-key action triggers its own callback.
 */
package com.mitatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetBroadcastReceiver extends BroadcastReceiver {

    public NetBroadcastReceiver() {

    }

    public NetBroadcastReceiver(NetStateListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null when the no-argument constructor is used; in that case each broadcast is received
     * but no callback runs.
     */
    private NetStateListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            int netWorkState = 0;
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 获取当前网络类型
                netWorkState = NetUtils.getNetType(context);
                if (listener != null) {
                    listener.onNetChange(netWorkState);
                }
            } else if (intent.getAction().equals("com.qihoo360.kidwatch.key.HOME")) {
                if (listener != null) {
                    listener.onNetQhHome();
                }
            }
        }
    }

    /**
     * Receives one call per matching broadcast, inside onReceive.
     */
    public interface NetStateListener {
        void onNetChange(int netType);

        void onNetQhHome();
    }
}
