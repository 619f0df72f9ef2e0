/*
 * Serves as the root screen: it gates start-up on the stored protocol flag, logs in with the
 * device id, and routes app-wide events. onCreate registers with the player and global event
 * sources and a network receiver, then shows ProtocolLayer or logs in. The PlayerInfo Login event
 * triggers the account check and the data requests, and other events go to overridable hooks. Only
 * the task-root instance sets up or tears down this shared state.
 */
package com.pelviro.story;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.pelviro.story.core.Events;
import com.pelviro.story.core.Storage;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.data.TaskData;
import com.pelviro.story.layer.ProtocolLayer;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.network.NetReceiver;
import com.pelviro.story.ox.util.UniqueDeviceUtils;

public class AppActivity extends LayerActivity implements Events.Callback, NetReceiver.Callback {
    
    private NetReceiver netReceiver;
    
    private final String TAG = "AppActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "=================onCreate==============");
        super.onCreate(savedInstanceState);
        // A second instance started in an existing task closes before registering anything;
        // onDestroy makes the same check, so it never unregisters what it did not register.
        if (!this.isTaskRoot()) {
            backClose();
            return;
        }
        
        this.initEvents();
        
        AudioPlayer.getInstance().init(this);
        
        
        // Login waits when the protocol flag is anything but "true", including missing;
        // onRequestPermissionsResult can log in later once the flag is stored.
        boolean login = true;
        
        String agree = Storage.get("_agree_protocol_");
        if (agree == null || !agree.equals("true")) {
            // 未同意协议
            this.initWithLayer(ProtocolLayer.class);
            login = false;
        }
        
        
        String permission = Storage.get("_check_permission_");
        if (permission != null) {
            permission.equals("true");
        }
        
        if (login) {
            this.login();
        }
        
    }
    
    public void login() {
        // Nothing is returned; follow-up work waits for the PlayerInfo Login event handled in
        // onEvent.
        String uid = UniqueDeviceUtils.getInstance().getUniqueDeviceId();
        PlayerInfo.getInstance().login(uid);
    }
    
    protected void expired(String txt) {
        // The expiry text is ignored, and a fresh login with the same device id is attempted.
        this.login();
    }
    
    protected void checkIntent(Intent intent) {
    
    }
    
    protected void shareStory(Object sid) {
    
    }
    
    protected void createOrder(Object info) {
        // info must be a boxed Integer product id; another type throws ClassCastException, and
        // null throws NullPointerException on unboxing.
        int pid = (Integer)info;
        UI.openPayCode(pid);
    }
    
    protected void initEvents() {
        PlayerInfo.getInstance().events.on(this);
        Events.getInstance().on(this);
        
        // Kept in a field so clearEvents can unregister this same receiver.
        this.netReceiver = new NetReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(this.netReceiver, intentFilter);
    }
    
    
    protected void clearEvents() {
        PlayerInfo.getInstance().events.off(this);
        Events.getInstance().off(this);
        // The null check and reset make a repeated clearEvents call harmless, where unregistering
        // twice would make Android throw.
        if (this.netReceiver != null) {
            this.unregisterReceiver(this.netReceiver);
        }
        this.netReceiver = null;
    }
    
    @Override
    public void onEvent(Object key, Object info) {
        // Keys are compared by identity, so they must be the same constants the emitters send.
        if (key == PlayerInfo.Event.Login) {
            // 检测帐号是否已绑定
            String agree = Storage.get("_agree_protocol_");
            if (agree != null && agree.equals("true")) {
                // The bound-account check needs protocol agreement, but the data requests below
                // run on every login.
                UI.checkAccount(this);
                
            }
            
            StoryData.getInstance().otherConfig();
            StoryData.getInstance().baseConfig();
            StoryData.getInstance().homeList();
            PlayerInfo.getInstance().clickStatus();
            PlayerInfo.getInstance().playerInfo();
            PlayerInfo.getInstance().headList();
            TaskData.getInstance().taskList();
            StoryData.getInstance().getModuleList();
        }
        else if (key == Events.Event.CodeExpire) {
            this.expired((String)info);
        }
        else if (key == Events.Event.CheckIntent) {
            this.checkIntent((Intent)info);
        }
        else if (key == Events.Event.ShareStory) {
            this.shareStory(info);
        }
        else if (key == PlayerInfo.Event.CreateOrder) {
            this.createOrder(info);
        }
        
    }
    
    @Override
    public void onNetChange(int status) {
        // Status 1 is silent, 0 warns that mobile data is in use, and any other value shows a
        // network error toast.
        if (status == 1) {
        }
        else if (status == 0) {
            UI.showToastLong("你当前正在使用流量环境，请注意流量消耗");
        }
        else {
            UI.showToastLong("网络异常");
        }
        
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean request = false;
        
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && request) {
                    this.backClose();
                    return;
                }
                // A READ_PHONE_STATE answer records the check flag and logs in only if the
                // protocol flag is already "true".
                Storage.set("_check_permission_", "true");
                
                // 已同意协议时登录
                String agree = Storage.get("_agree_protocol_");
                if (agree != null && agree.equals("true")) {
                    this.login();
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "=================onDestroy==============");
        // Non-root instances skip teardown; the root unregisters listeners before resetting the
        // shared singletons.
        if (!this.isTaskRoot()) {
            return;
        }
        
        this.clearEvents();
        
        UI.clean();
        
        PlayData.getInstance().resetPlayUI();
        StoryData.getInstance().reset();
        PlayerInfo.getInstance().reset();
    }
    
}
