package com.pelviro.story.manager;

import android.content.Context;
import android.provider.Settings;

public class NotchUtil
{
    /** 判断是否是小米挖孔屏手机 */
    public static boolean isNotchAtMI(Context context) {
        int is = 0;
        try {
            is = Settings.Global.getInt(context.getContentResolver(),
                    "com.xxun.is_special_screen", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is == 1;
    }
}
