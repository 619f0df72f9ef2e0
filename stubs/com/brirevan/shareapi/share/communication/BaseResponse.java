// Stand-in for the watch maker's share SDK: the result code of a share (1 = success).
package com.brirevan.shareapi.share.communication;

import android.os.Bundle;

public abstract class BaseResponse {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void fromBundle(Bundle bundle) {
        code = bundle.getInt("xtc_share_base_response_code");
    }
}
