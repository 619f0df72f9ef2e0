// Stand-in for the watch maker's sign-in SDK: starts the host's sign-in activity with the request bundle.
package com.brirevan.authapi.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class AuthMessageManager {

    static class Args {
        Bundle bundle;
        String targetPkgName;
        String targetClassName;
    }

    static boolean send(Context context, Args args) {
        try {
            Intent intent = new Intent();
            intent.setClassName(args.targetPkgName, args.targetClassName);
            intent.putExtras(args.bundle);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.e("Auth_AuthMessageManager", "send fail: " + e);
            return false;
        }
    }
}
