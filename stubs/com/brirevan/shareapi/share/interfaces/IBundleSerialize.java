// Stand-in for the watch maker's share SDK: an object that goes into and out of a bundle.
package com.brirevan.shareapi.share.interfaces;

import android.os.Bundle;

import com.brirevan.shareapi.share.communication.BaseResponse;

public interface IBundleSerialize {

    void toBundle(Bundle bundle);

    IBundleSerialize fromBundle(Bundle bundle);

    BaseResponse checkArgs();
}
