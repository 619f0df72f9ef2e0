// Stand-in for the watch maker's share SDK: a share message (object, thumbnail, description).
package com.brirevan.shareapi.share.shareobject;

import android.graphics.Bitmap;
import android.os.Bundle;

public class XTCShareMessage {
    private XTCAppExtendObject shareObject;
    private Bitmap thumbImage;
    private String description;

    public void setShareObject(XTCAppExtendObject shareObject) {
        this.shareObject = shareObject;
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void toBundle(Bundle bundle) {
        shareObject.toBundle(bundle);
        bundle.putParcelable("xtc_share_message_thumb_image", thumbImage);
        bundle.putString("xtc_share_message_description", description);
    }
}
