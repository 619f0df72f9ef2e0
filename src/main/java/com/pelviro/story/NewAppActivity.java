/*
 * Logs the player in with a device-derived id when no loaded account is logged in, and repeats
 * that login when expiry is reported, keeping the tip text. A counter stops login from being
 * re-entered while it runs.
 */
package com.pelviro.story;

import android.content.Intent;

import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.ox.util.UniqueDeviceUtils;

/**
 * 新版的应用入口 Activity
 */
public class NewAppActivity extends AppActivity {

    private final String TAG = NewAppActivity.class.getSimpleName();

    // 正在进行的认证次数
    private int authCount = 0;
    private int tipCount = 0;
    // Token 失效提醒
    private String authTip = "";

    @Override
    protected void checkIntent(Intent intent) {
    }

    @Override
    protected void shareStory(Object sid) {

    }

    //进行认证，保证同一时间只有一次认证在进行。
    private void auth() {
        // The count returns to zero right after newLogin returns, so this only blocks calls nested
        // inside it.
        if(0 != authCount) {
            return;
        }
        authCount++;
        newLogin();
        authCount--;
    }

    @Override
    public void login() {
        // Loading the saved account first lets an existing login skip device authentication.
        PlayerInfo.getInstance().loadAccount();
        if(PlayerInfo.getInstance().isLogin()) {
            return;
        }
        auth();
    }

    //设备登录
    private void newLogin() {
        String uid = UniqueDeviceUtils.getInstance().getUniqueDeviceId();
        PlayerInfo.getInstance().login(uid);
    }

    @Override
    protected void expired(String tip) {
        authTip = tip;
        auth();
    }
}
