/*
 * Broadcast receiver that passes NetUtils.getNetType for the receiving context to the given
 * callback on every broadcast it gets. It does not filter by action, and it does not skip repeats
 * of the same state.
 */
package com.pelviro.story.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitatix.NetUtils;

/**
 * Reports the network state on every connectivity broadcast: 1 Wi-Fi, 0 mobile data, -1 none.
 */
public class NetReceiver extends BroadcastReceiver {

    public interface Callback {
        void onNetChange(int status);
    }

    private final Callback callback;

    public NetReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onNetChange(NetUtils.getNetType(context));
    }
}
