// Stand-in for the watch maker's billing SDK: a billing answer; errorCode "1" means paid.
package com.brirevan.payapi.contact;

import android.os.Bundle;

public class BaseResponse {
    public String errorCode;
    public String errorDesc;

    public void toBundle(Bundle bundle) {
        bundle.putString("xtc_pay_response_error_code", errorCode);
        bundle.putString("xtc_pay_response_error_desc", errorDesc);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getString("xtc_pay_response_error_code");
        errorDesc = bundle.getString("xtc_pay_response_error_desc");
    }
}
