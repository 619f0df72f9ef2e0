// Stand-in for the watch maker's sign-in SDK: the callback that receives sign-in requests and responses.
package com.brirevan.authapi.interfaces;

import com.brirevan.authapi.communication.BaseRequest;
import com.brirevan.authapi.communication.BaseResponse;

public interface IAuthApiEventHandler {

    void onReq(BaseRequest baseRequest);

    void onResp(BaseResponse baseResponse);
}
