// Stand-in for the watch maker's sign-in SDK: the base of a sign-in response (error code, description, transaction).
package com.brirevan.authapi.communication;

import android.os.Bundle;

import com.brirevan.authapi.utils.IntentUtils;

public abstract class BaseResponse {
    public String errorCode;
    public String errorDesc;
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putString("xtc_auth_response_error_code", errorCode);
        bundle.putString("xtc_auth_response_error_desc", errorDesc);
        bundle.putString("xtc_auth_response_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = IntentUtils.getStringExtra(bundle, "xtc_auth_response_error_code");
        errorDesc = IntentUtils.getStringExtra(bundle, "xtc_auth_response_error_desc");
        transaction = IntentUtils.getStringExtra(bundle, "xtc_auth_response_transaction");
    }
}
