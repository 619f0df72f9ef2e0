/*
 * Initializes the device id, storage, UI and utility helpers with the application context once per
 * process, before any activity's onCreate, which AppActivity needs when it reads Storage and the
 * device id.
 */
package com.pelviro.story;

import android.app.Application;
import android.content.Context;

import com.pelviro.story.core.Storage;
import com.pelviro.story.core.UI;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.ox.util.UniqueDeviceUtils;

public class MainApplication extends Application {
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        Context context = this.getApplicationContext();
        UniqueDeviceUtils.getInstance().init(context);
        Storage.init(context);
        UI.init(context);
        CUtils.init(context);
    }
    
}
