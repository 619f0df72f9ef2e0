// Stand-in for the watch maker's sign-in SDK: the base of a sign-in request (transaction and bundle form).
package com.brirevan.authapi.communication;

import android.os.Bundle;

import com.brirevan.authapi.utils.IntentUtils;

public abstract class BaseRequest {
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putString("xtc_auth_request_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = IntentUtils.getStringExtra(bundle, "xtc_auth_request_transaction");
    }
}
