// Stand-in for the watch maker's sign-in SDK: reads a string from a bundle that may be null.
package com.brirevan.authapi.utils;

import android.os.Bundle;

public class IntentUtils {

    public static String getStringExtra(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }
}
