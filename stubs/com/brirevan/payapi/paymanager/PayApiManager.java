// Stand-in for the watch maker's billing SDK: no payment is made; every order is answered unpaid.
package com.brirevan.payapi.paymanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirevan.payapi.contact.BaseResponse;
import com.brirevan.payapi.contact.IPayResponseCallback;
import com.brirevan.payapi.contact.SendPayMesToXTC;

public class PayApiManager {
    private static String nextAnswer;
    private final Activity activity;

    public PayApiManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only a test's own call may set the next answer (e.g. "1", paid); billing itself answers "-1", unpaid.
     */
    public static void answerNext(String errorCode) {
        nextAnswer = errorCode;
    }

    public void handleIntent(Intent intent, IPayResponseCallback callback) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || callback == null || !extras.containsKey("xtc_pay_response_error_code")) {
            return;
        }
        BaseResponse response = new BaseResponse();
        response.fromBundle(extras);
        callback.onResponse(response);
    }

    /**
     * Answers the order back to the calling activity, as the sign-in SDK answers errors.
     */
    public void sendRequestToXTC(SendPayMesToXTC.Request request) {
        BaseResponse response = new BaseResponse();
        response.errorCode = nextAnswer == null ? "-1" : nextAnswer;
        response.errorDesc = "1".equals(response.errorCode) ? "paid" : "unpaid";
        nextAnswer = null;
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getClass().getName());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
