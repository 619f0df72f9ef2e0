/*
 * Reads an integer global system setting and returns true only when it is 1; a missing setting or
 * a failed read gives false.
 */
package com.pelviro.story.manager;

import android.content.Context;
import android.provider.Settings;

public class NotchUtil
{
    /** 判断是否是小米挖孔屏手机 */
    public static boolean isNotchAtMI(Context context) {
        int special = 0;
        try {
            special = Settings.Global.getInt(context.getContentResolver(),
                    "com.xxun.is_special_screen", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return special == 1;
    }
}
