/*
 * Defines the authorization request and response messages that pass as Bundle extras between a
 * caller app and the auth center. Req carries the caller's app id, auth id, redirect URI, response
 * type, scope and state. Resp carries the returned code and state, along with the error fields and
 * transaction it inherits from its base type. Each side writes itself with toBundle and rebuilds
 * itself with fromBundle, using matching request or response keys. It calls the superclass first
 * so the base fields travel too, and checkArgs is meant to run before a message is sent.
 */
package com.brirevan.authapi.communication;

import android.os.Bundle;
import android.util.Log;

import com.brirevan.authapi.utils.IntentUtils;

public class SendAuth {

    public static class Req extends BaseRequest {
        private static final String TAG = "Auth_SendAuth.Req";
        /**
         * Maximum length in characters that checkArgs allows for appId, scope and state.
         */
        private static final int LENGTH_LIMIT = 1024;
        public String responseType;
        // 申请的scope
        public String scope;
        // 第三方自定义的状态
        public String state;

        // 第三方身份信息
        public String appId;
        public String authId;
        // 第三方回调地址
        public String redirectUri;

        public Req() {
            // Defaults to "code", but fromBundle overwrites it with whatever the bundle holds
            // under its key.
            responseType = "code";
        }

        @Override
        public int getType() {
            // Same type value as Resp; AuthApiManager only dispatches requests whose type is 3 and
            // rejects any other.
            return 3;
        }

        @Override
        public boolean checkArgs() {
            // appId is required: null, empty or longer than 1024 characters fails, so a
            // 1025-character appId returns false.
            if (appId == null || appId.length() == 0 || appId.length() > LENGTH_LIMIT) {
                Log.e(TAG, "checkArgs fail, appId is invalid");
                return false;
            }
            // scope follows the same rule as appId; it must be present, non-empty and at most 1024
            // characters.
            if (scope == null || scope.length() == 0 || scope.length() > LENGTH_LIMIT) {
                Log.e(TAG, "checkArgs fail, scope is invalid");
                return false;
            }
            // state is optional: null passes and an empty string passes, so only its length is
            // bounded; authId and redirectUri are never checked.
            if (state == null || state.length() <= LENGTH_LIMIT) {
                return true;
            }
            Log.e(TAG, "checkArgs fail, state is invalid");
            return false;
        }

        @Override
        public void toBundle(Bundle bundle) {
            // Base fields such as transaction go into the same bundle first, so the receiver's
            // fromBundle can restore them with its own super call.
            super.toBundle(bundle);
            bundle.putString("xtc_auth_request_app_id", appId);
            bundle.putString("xtc_auth_request_auth_id", authId);
            bundle.putString("xtc_auth_request_redirect_uri", redirectUri);
            bundle.putString("xtc_auth_request_response_type", responseType);
            bundle.putString("xtc_auth_request_scope", scope);
            bundle.putString("xtc_auth_request_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // Reads back exactly the keys toBundle writes, so a round trip through one Bundle
            // restores all six fields plus the base ones.
            appId = IntentUtils.getStringExtra(bundle, "xtc_auth_request_app_id");
            authId = IntentUtils.getStringExtra(bundle, "xtc_auth_request_auth_id");
            redirectUri = IntentUtils.getStringExtra(bundle, "xtc_auth_request_redirect_uri");
            responseType = IntentUtils.getStringExtra(bundle, "xtc_auth_request_response_type");
            scope = IntentUtils.getStringExtra(bundle, "xtc_auth_request_scope");
            state = IntentUtils.getStringExtra(bundle, "xtc_auth_request_state");
        }

        @Override
        public String toString() {
            return "Req{" +
                    "appId='" + appId + '\'' +
                    ", authId='" + authId + '\'' +
                    ", redirectUri='" + redirectUri + '\'' +
                    ", responseType='" + responseType + '\'' +
                    ", scope='" + scope + '\'' +
                    ", state='" + state + '\'' +
                    ", transaction='" + transaction + '\'' +
                    '}';
        }
    }

    public static class Resp extends BaseResponse {
        private static final String TAG = "Auth_SendAuth.Resp";
        private static final int LENGTH_LIMIT = 1024;
        public String code;
        public String state;

        public Resp() {

        }

        public Resp(Bundle bundle) {
            // Builds a response directly from received extras, equivalent to the no-argument
            // constructor followed by fromBundle.
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);

            // On error responses built by AuthUtil.sendResponse these two keys hold null, because
            // only the error fields were set there.
            code = IntentUtils.getStringExtra(bundle, "xtc_auth_response_code");
            state = IntentUtils.getStringExtra(bundle, "xtc_auth_response_state");
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("xtc_auth_response_code", code);
            bundle.putString("xtc_auth_response_state", state);
        }

        @Override
        public boolean checkArgs() {
            // Only the state length is checked; code may be null, as it is on error responses.
            if (state == null || state.length() <= LENGTH_LIMIT) {
                return true;
            }
            Log.e(TAG, "checkArgs fail, state is invalid");
            return false;
        }

        @Override
        public String toString() {
            return "Resp{" +
                    "code='" + code + '\'' +
                    ", state='" + state + '\'' +
                    ", errorCode='" + errorCode + '\'' +
                    ", errorDesc='" + errorDesc + '\'' +
                    ", transaction='" + transaction + '\'' +
                    '}';
        }
    }
}
