// Stand-in for the watch maker's share SDK: hands an incoming intent to a share callback.
package com.brirevan.shareapi.share.interfaces;

import android.content.Intent;

public interface IXTCCallback {

    void handleIntent(Intent intent, IResponseCallback callback);
}
