// Stand-in for the watch maker's share SDK: a shared message that the host opens in this app.
package com.brirevan.shareapi.share.communication;

import android.os.Bundle;

import com.brirevan.shareapi.share.interfaces.IBundleSerialize;

public class ShowMessageFromXTC {

    public static class Request extends BaseRequest {
        private String extInfo;

        public String getExtInfo() {
            return extInfo;
        }

        @Override
        int getType() {
            return 2;
        }

        @Override
        public IBundleSerialize fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            extInfo = bundle.getString("xtc_share_object_ext_info");
            return this;
        }
    }
}
