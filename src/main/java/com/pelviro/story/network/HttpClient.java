/*
 * Wraps one OkHttp client that sends JSON POSTs, query-string GETs and file downloads, attaching
 * shared headers rebuilt by refreshToken. Network callbacks arrive on OkHttp threads. Successful
 * bodies are parsed into a JSONObject by success and posted to a static Handler, which checks the
 * response code and then either reports the error or hands the object to the caller's listener.
 * post and the query GET show a loading indicator keyed by the request path and toast on transport
 * or HTTP failure. The absolute-URL GET and downloadFile skip the indicator, the headers and the
 * toasts.
 */
package com.pelviro.story.network;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.manager.AudioPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient {
    // 统一错误码
    public static final String RESPONSE_OK = "200";
    /**
     * Codes are compared with the response's "code" field; in this class only RESPONSE_OK and this
     * expiry code get special handling.
     */
    public static final String ERROR_CODE_EXPIRE = "598";
    public static final String ERROR_CODE_HAVE_ATLAS = "192001";
    public static final String ERROR_CODE_NEED_BUY = "191002";
    public static final String ERROR_CODE_STORY_END = "197001";
    public static final String ERROR_CODE_STORY_START = "197002";
    public static final String ERROR_CODE_ALREADY_GET = "6037";
    public static final String ERROR_CODE_CODE_EXPIRE = "6015";
    public static final String ERROR_CODE_CODE_DONE = "6020";
    public static final String ERROR_CODE_CODE_INVALID = "6021";
    public static final String ERROR_CODE_NEED_SCORE = "191003";
    public static final String ERROR_CODE_NEED_VIP = "193004";

    private static final String TAG = "HttpClient";
    private OkHttpClient mOkHttpClient;
    /**
     * Replaced as a whole by refreshToken and read when a request is built, so calls already
     * enqueued keep the old token.
     */
    private Headers mHeaders;

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CallbackData callbackData = (CallbackData) msg.obj;
            HttpCallback.HttpClientListener listener = callbackData.callback;
            try {
                boolean check = callbackData.check;
                JSONObject jsonObject = callbackData.data;
                // optString yields an empty string when "code" is missing, which does not equal
                // RESPONSE_OK, so with check on such a response is treated as an error.
                String code = jsonObject.optString("code");
                // With check true a non-OK code never reaches the listener: expiry emits
                // CodeExpire, and any other code toasts the server message and may play a voice
                // tip when "voice" is non-empty. With check false, e.g. code "6037", the listener
                // still receives the whole object.
                if (!code.equals(RESPONSE_OK) && check) {
                    if (code.equals(ERROR_CODE_EXPIRE)) {
                        Events.getInstance().emit(Events.Event.CodeExpire, "");
                    } else {
                        String message = jsonObject.optString("message");
                        UI.showToastShort(message);
                        if (!jsonObject.isNull("voice")) {
                            // 音频提示
                            String url = jsonObject.optString("voice");
                            if (!url.isEmpty()) {
                                AudioPlayer.getInstance().playAsync(url, "errorTip", 0);
                            }
                        }
                    }
                } else {
                    // A null listener is allowed; the response is then dropped.
                    if (listener != null) {
                        listener.onCallback(jsonObject);
                    }
                }
            } catch (Exception e) {
                // Any exception from events, toast, audio or the listener is printed and
                // swallowed, so one failing callback does not stop the handler.
                e.printStackTrace();
            }
        }
    };

    /**
     * Carries the listener, the parsed body and the check flag from the network thread to the
     * handler in Message.obj.
     */
    private class CallbackData {
        HttpCallback.HttpClientListener callback;
        JSONObject data;
        boolean check;
    }

    public HttpClient() {
        // All three timeouts are 10 seconds; the headers are installed right after, so mHeaders is
        // set before any request is built.
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        refreshToken("YOUR_TOKEN");
    }

    @Override
    protected void finalize() {
        if (mOkHttpClient != null) {
            mOkHttpClient = null;
        }
    }

    /**
     * Rebuilds every header, not only the token: app code, version, token and the device model
     * from Build.MODEL.
     */
    public void refreshToken(String token) {
        String appCode = "YOUR_APP_CODE";
        String appVersion = "4.0.0";
        Log.d("EEE", String.format("=============%s,  %s", appCode, appVersion));
        mHeaders = new Headers.Builder()
                .add("appcode", appCode)
                .add("version", appVersion)
                .add("token", token)
                .add("model", Build.MODEL)
                .build();
    }

    /**
     * Parses the body on the network thread; if it is not valid JSON the exception is printed and
     * neither the handler nor the listener is called.
     */
    private void success(HttpCallback.HttpClientListener callback, String result, boolean check) {
        try {
            Message msg = new Message();
            CallbackData data = new CallbackData();
            data.callback = callback;
            data.data = new JSONObject(result);
            data.check = check;
            msg.obj = data;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only toasts a network error; listeners are never notified of transport or HTTP failures.
     */
    private void fail() {
        UI.showToastShort("网络不好，请检查网络");
    }

    /**
     * Sends jsonObject as the raw JSON body to the relative path url under the fixed API base,
     * with the current headers; check decides whether the handler filters non-OK codes before the
     * listener sees them.
     */
    public void post(final String url, JSONObject jsonObject, final HttpCallback.HttpClientListener callback, final boolean check) {
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Request request = new Request.Builder().url("http://api.example/" + url)
                .headers(mHeaders)
                .post(body)
                .build();
        // The same url string is the key for hiding the indicator in both callbacks, so every
        // outcome clears it.
        UI.showLoadByKey(url);
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "error onFailure: " + e.getMessage());
                UI.hideLoadByKey(url);
                fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UI.hideLoadByKey(url);
                // body().string() reads the whole body into memory; non-2xx responses are closed
                // unread and only toasted.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Log.d(TAG, "post req url " + "http://api.example/" + url + " post response data : " + result);
                    success(callback, result, check);
                } else {
                    response.close();
                    Log.i(TAG, "error onResponse code: " + response.code());
                    fail();
                }
            }
        });
        Log.d(TAG, "post req url " + "http://api.example/" + url + " post req data : " + jsonObject.toString());
    }

    /**
     * Same flow as post, but jsonObject's entries become a query string and no body is sent.
     */
    public void get(final String url, JSONObject jsonObject, final HttpCallback.HttpClientListener callback, final boolean check) {
        StringBuffer data = new StringBuffer();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The first pair gets "?" and later ones "&", so {"a":"x y","b":1} becomes
            // "?a=x%20y&b=1". Only values are percent-encoded through Uri.encode, keys are
            // appended as they are, and an empty object adds nothing.
            if (0 == data.length()) {
                data.append("?");
            } else {
                data.append("&");
            }
            data.append(key + "=" + Uri.encode(jsonObject.optString(key)));
        }
        Request request = new Request.Builder().url("http://api.example/" + url + data).get().headers(mHeaders).build();
        UI.showLoadByKey(url);
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                UI.hideLoadByKey(url);
                fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UI.hideLoadByKey(url);
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Log.d(TAG, "get req url " + "http://api.example/" + url + " get response data : " + result);
                    success(callback, result, check);
                } else {
                    response.close();
                    Log.i(TAG, "error onResponse code: " + response.code());
                    fail();
                }
            }
        });
        Log.d(TAG, "get req url " + "http://api.example/" + url + " get req data : " + jsonObject.toString());
    }

    /**
     * Fetches an absolute URL without the shared headers or a loading indicator. Failures are only
     * logged, and check is false, so any JSON body reaches the listener whatever its code.
     */
    public void get(String url, final HttpCallback.HttpClientListener callback) {
        Request request = new Request.Builder().url(url).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "error onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    success(callback, result, false);
                } else {
                    response.close();
                    Log.i(TAG, "error onResponse code: " + response.code());
                }
            }
        });
        Log.d(TAG, "get req url " + url);
    }

    /**
     * Downloads without headers. The listener runs on OkHttp's thread rather than through the
     * handler, and it gets the File from parseNetworkResponse, or null when the request fails or
     * parsing throws.
     */
    public void downloadFile(String url, String fileDir, String fileName, final HttpCallback.HttpDownLoadListener callback) {
        Request request = new Request.Builder().url(url).build();
        mOkHttpClient.newCall(request).enqueue(new FileCallBack(fileDir, fileName) {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onCallback(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    File file = parseNetworkResponse(response);
                    if (callback != null) {
                        callback.onCallback(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            }
        });
    }
}
