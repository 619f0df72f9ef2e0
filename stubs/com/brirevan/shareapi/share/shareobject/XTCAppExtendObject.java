// Stand-in for the watch maker's share SDK: the shared object, the activity it opens and its extra info.
package com.brirevan.shareapi.share.shareobject;

import android.os.Bundle;

public class XTCAppExtendObject {
    private String startActivity;
    private String extInfo;

    public void setStartActivity(String startActivity) {
        this.startActivity = startActivity;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    void toBundle(Bundle bundle) {
        bundle.putString("xtc_share_object_start_activity", startActivity);
        bundle.putString("xtc_share_object_ext_info", extInfo);
    }
}
