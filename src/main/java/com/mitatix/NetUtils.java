/*
 * Reads the active network from the system connectivity service and reduces it to a single int
 * code; nothing is kept between calls, so every call asks the system again.
 */
package com.mitatix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * The current network: 1 Wi-Fi, 0 any other connected type (mobile data), -1 none.
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null info means there is no active network, and that case is checked before
        // isConnected is called.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
