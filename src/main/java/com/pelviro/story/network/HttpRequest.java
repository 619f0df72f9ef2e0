/*
 * Exposes one lazily created HttpClient through a singleton and forwards requests to it.
 * postRequest and getRequest always turn on code checking, while the check variants let callers
 * choose.
 */
package com.pelviro.story.network;

import com.pelviro.story.data.PlayerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    private HttpClient httpClient;

    private HttpRequest() {
        httpClient = new HttpClient();
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so exactly one
     * HttpRequest and one HttpClient are created.
     */
    private static class SingletonHolder {
        private static HttpRequest instance = new HttpRequest();
    }

    public static HttpRequest getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 刷新token
     */
    public void refreshToken(String token) {
        httpClient.refreshToken(token);
    }

    /**
     * 发送post请求
     */
    public void postRequest(String url, JSONObject json, HttpCallback.HttpClientListener callback) {
        checkPost(url, json, callback, true);
    }

    public void checkPost(String url, JSONObject json, HttpCallback.HttpClientListener callback, boolean check) {
        httpClient.post(url, json, callback, check);
    }

    /**
     * 发送get请求
     */
    public void getRequest(String url, JSONObject json, HttpCallback.HttpClientListener callback) {
        checkGet(url, json, callback, true);
    }

    public void checkGet(String url, JSONObject json, HttpCallback.HttpClientListener callback, boolean check) {
        httpClient.get(url, json, callback, check);
    }

    public void get(String url, HttpCallback.HttpClientListener callback) {
        httpClient.get(url, callback);
    }

    public void downloadFile(String url, String fileDir, String fileName, final HttpCallback.HttpDownLoadListener callback) {
        httpClient.downloadFile(url, fileDir, fileName, callback);
    }

    /**
     * 上传记录
     */
    public void recordSave(int bizType, long bizId) {
        // Sends userId and bizType, and adds bizId only when it is positive, so an id of 0 or
        // below is left out.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", PlayerInfo.getInstance().getUserId());
            data.put("bizType", bizType);
            if (bizId > 0) {
                data.put("bizId", bizId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No listener is given, so a successful reply is discarded; a non-OK code is still toasted
        // because postRequest checks codes.
        postRequest("operating/biz/record/api/save", data, null);
    }
}
