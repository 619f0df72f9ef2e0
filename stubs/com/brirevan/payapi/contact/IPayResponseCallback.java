// Stand-in for the watch maker's billing SDK: receives billing requests and answers.
package com.brirevan.payapi.contact;

public interface IPayResponseCallback {

    void onRequest(BaseRequest baseRequest);

    void onResponse(BaseResponse baseResponse);
}
