// Stand-in for the watch maker's share SDK: the share request sent to the watch host and its response.
package com.brirevan.shareapi.share.communication;

import android.os.Bundle;

import com.brirevan.shareapi.share.interfaces.Scene;
import com.brirevan.shareapi.share.shareobject.XTCShareMessage;

public class SendMessageToXTC {

    public static class Request extends BaseRequest {
        private XTCShareMessage message;
        private Scene scene;

        public void setMessage(XTCShareMessage message) {
            this.message = message;
        }

        public Scene getScene() {
            return scene;
        }

        public void setScene(Scene scene) {
            this.scene = scene;
        }

        @Override
        int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("xtc_share_command_type", getType());
            message.toBundle(bundle);
            scene.toBundle(bundle);
        }
    }

    public static class Response extends BaseResponse {
    }
}
