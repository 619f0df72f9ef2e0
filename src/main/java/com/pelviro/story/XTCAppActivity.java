/*
 * Activity that connects the login, share and payment hooks from AppActivity to external auth,
 * share and pay SDKs. checkIntent passes each incoming intent to all three SDK managers, which
 * call back into this class through onReq, onResp and onResponse. Login sends an auth request only
 * when PlayerInfo has no account, and onResp turns the returned code into a login, showing a toast
 * when the code is empty. A successful share emits TaskShare, marks the share task done and
 * records the shared story on the server.
 */
package com.pelviro.story;

import android.content.Intent;
import android.util.Log;

import com.pelviro.story.core.UI;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.data.TaskData;
import com.pelviro.story.network.HttpRequest;
import com.pelviro.story.ox.util.UniqueDeviceUtils;
import com.pelviro.story.view.BaseActivity;
import com.brirevan.authapi.communication.BaseRequest;
import com.brirevan.authapi.communication.BaseResponse;
import com.brirevan.authapi.communication.SendAuth;
import com.brirevan.authapi.interfaces.IAuthApiEventHandler;
import com.brirevan.authapi.manager.AuthApiManager;
import com.brirevan.payapi.contact.IPayResponseCallback;
import com.brirevan.payapi.paymanager.PayApiManager;
import com.brirevan.shareapi.share.communication.ShowMessageFromXTC;
import com.brirevan.shareapi.share.interfaces.IResponseCallback;
import com.brirevan.shareapi.share.interfaces.IXTCCallback;
import com.brirevan.shareapi.share.manager.XTCCallbackImpl;

import java.util.Locale;

public class XTCAppActivity extends AppActivity implements IAuthApiEventHandler, IResponseCallback, IPayResponseCallback {

    private AuthApiManager authManager;
    private IXTCCallback ixtcCallback;
    private PayApiManager payApiManager;
    private final String TAG = "XTCAppActivity";
    /**
     * Non-zero while an auth request is outstanding. It blocks duplicate requests until onResp
     * resets it to 0.
     */
    private int authCount = 0;
    /**
     * Counts the auth responses that came back without a code and chooses which toast text is
     * shown.
     */
    private int tipCount = 0;
    /**
     * Message from the last expired call. It stays empty until a token expiry happens.
     */
    private String authTip = "";

    @Override
    protected void checkIntent(Intent intent) {
        // Each manager is created on first use and reused for every later intent.
        if (authManager == null) {
            authManager = new AuthApiManager(this);
        }
        authManager.handleIntent(intent, this);
        if (ixtcCallback == null) {
            ixtcCallback = new XTCCallbackImpl();
        }
        ixtcCallback.handleIntent(intent, this);
        if (payApiManager == null) {
            payApiManager = new PayApiManager(this);
        }
        payApiManager.handleIntent(intent, this);
    }

    @Override
    protected void shareStory(Object arg) {
        if (arg == null) {
            return;
        }
        CExtra.Share share = (CExtra.Share) arg;
        // share.context must be a BaseActivity, or the cast throws ClassCastException.
        ShareDialog shareDialog = new ShareDialog((BaseActivity) share.context);
        shareDialog.setShare(share.msg, share.bitmap, share.img);
        shareDialog.show();
    }

    @Override
    protected void createOrder(Object arg) {
        XTCUtils.pay(this, arg);
    }

    private void auth() {
        if (authCount != 0) {
            return;
        }
        // The counter is raised before sending, so a second login or expiry while waiting returns
        // early.
        ++authCount;
        if (authManager == null) {
            authManager = new AuthApiManager(this);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.appId = "YOUR_XTC_APP_ID";
        req.scope = "1,4";
        req.state = "none";
        authManager.sendRequestToXTC(req);
    }

    @Override
    public void login() {
        PlayerInfo.getInstance().loadAccount();
        // loadAccount runs first so that isLogin reflects the stored account.
        if (!PlayerInfo.getInstance().isLogin()) {
            auth();
        }
    }

    private void xtcLogin(String code) {
        // The device id and the auth code are passed to PlayerInfo.xtcLogin.
        String deviceId = UniqueDeviceUtils.getInstance().getUniqueDeviceId();
        PlayerInfo.getInstance().xtcLogin(deviceId, code);
    }

    @Override
    protected void expired(String tip) {
        authTip = tip;
        // token过期
        auth();
    }

    @Override
    public void onReq(BaseRequest baseRequest) {

    }

    @Override
    public void onResp(BaseResponse resp) {
        Log.d(TAG, "onResp " + resp);
        // Reset first, whatever the outcome, so the next login or expiry can send a new request.
        authCount = 0;
        String code = "";
        String errorCode = resp.errorCode;
        // Only this error code is treated as carrying an auth code; any other code leaves code
        // empty.
        if ("000001".equals(errorCode)) {
            SendAuth.Resp response = (SendAuth.Resp) resp;
            code = response.code;
        }
        // Login is attempted with whatever code was obtained, including an empty one. The toast
        // below only reports the empty case.
        xtcLogin(code);
        if (code.isEmpty()) {
            String txtTip;
            // The first failure, and any before expired() sets authTip, shows the cancelled text.
            // Later ones show authTip.
            if (tipCount == 0 || authTip.isEmpty()) {
                txtTip = "您取消了授权";
            } else {
                txtTip = authTip;
            }
            UI.showToastLong(txtTip);
            ++tipCount;
        }
    }

    @Override
    public void onReq(ShowMessageFromXTC.Request request) {
        Log.d(TAG, "====================onReq===========");
        // The ext info from the incoming message is stored as the source type. XTCUtils fills that
        // field with the sender's user id when sharing.
        PlayerInfo.getInstance().setSourceType(request.getExtInfo());
    }

    @Override
    public void onResp(boolean success, com.brirevan.shareapi.share.communication.BaseResponse baseResponse) {
        Log.d(TAG, String.format(Locale.US, "====================onResp===========%b", success));
        if (success) {
            // Only a successful share counts toward the task and is recorded together with the id
            // of the shared story.
            TaskData.getInstance().events.emit(TaskData.Event.TaskShare, null);
            TaskData.getInstance().shareDone();

            HttpRequest.getInstance().recordSave(1013, StoryData.getInstance().getShareStoryId());
        }
    }

    @Override
    public void onRequest(com.brirevan.payapi.contact.BaseRequest baseRequest) {

    }

    @Override
    public void onResponse(com.brirevan.payapi.contact.BaseResponse response) {
        String txt = "";
        String code = response.errorCode;
        // Only code "1" is taken as success. The text is only logged.
        if ("1".equals(code)) {
            txt = "支付成功";
            Log.d(TAG, txt);
        } else {
            txt = "支付失败 code=" + code;
            Log.d(TAG, txt);
        }
    }
}
