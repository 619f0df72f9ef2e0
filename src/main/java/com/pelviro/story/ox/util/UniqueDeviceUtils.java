/*
 * Device id held in a process-wide singleton and built on first use. init must be called with a
 * context before getUniqueDeviceId. getUniqueDeviceId reads the id once and returns the cached
 * value on later calls.
 */
package com.pelviro.story.ox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable id for this device, used as the login account: ANDROID_ID, or else a random id kept
 * in preferences.
 */
public class UniqueDeviceUtils {

    private Context mContext;
    private String deviceId;

    public static UniqueDeviceUtils getInstance() {
        return SingletonInstance.inst;
    }

    public void init(Context context) {
        mContext = context;
    }

    public String getUniqueDeviceId() {
        if (deviceId == null) {
            String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When the system gives no ANDROID_ID, an id saved earlier in the private qjkj_device
            // preferences is reused. Only when none exists is a new one created, so the fallback
            // stays the same across launches.
            if (id == null || id.isEmpty()) {
                SharedPreferences sp = mContext.getSharedPreferences("qjkj_device", Context.MODE_PRIVATE);
                id = sp.getString("id", null);
                if (id == null) {
                    // A random UUID without its dashes is 32 hex characters.
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("id", id).apply();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, with
     * no explicit locking.
     */
    private static class SingletonInstance {
        private static final UniqueDeviceUtils inst = new UniqueDeviceUtils();
    }
}
