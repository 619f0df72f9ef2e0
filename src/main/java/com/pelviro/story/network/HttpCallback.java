/*
 * Declares three callback shapes for networking: one receives a parsed response, one takes request
 * JSON plus a response listener, and one receives a downloaded file.
 */
package com.pelviro.story.network;

import java.io.File;

import org.json.JSONObject;

public class HttpCallback {
    /**
     * http请求回调
     */
    public interface HttpClientListener {
        void onCallback(Object object);
    }

    /**
     * 自定义网络请求接口
     */
    public interface HttpRequestListener {
        void onCallback(JSONObject jsonObject, HttpClientListener listener);
    }

    /**
     * http请求回调
     */
    public interface HttpDownLoadListener {
        void onCallback(File file);
    }
}
