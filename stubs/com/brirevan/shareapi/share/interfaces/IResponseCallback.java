// Stand-in for the watch maker's share SDK: receives a shared message opened here and the result of a share.
package com.brirevan.shareapi.share.interfaces;

import com.brirevan.shareapi.share.communication.BaseResponse;
import com.brirevan.shareapi.share.communication.ShowMessageFromXTC;

public interface IResponseCallback {

    void onReq(ShowMessageFromXTC.Request request);

    void onResp(boolean success, BaseResponse response);
}
