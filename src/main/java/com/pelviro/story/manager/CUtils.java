/*
 * Static helpers for click handling, number formatting, MD5 hashing, device state, music-stream
 * volume and file encoding. Helpers that take no Context argument use the one stored by init, so
 * init must run before them and clear drops it. Click throttling shares one static timestamp
 * across every caller in the process.
 */
package com.pelviro.story.manager;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class CUtils {
    /**
     * Time of the last accepted click; shared by all views, so a tap on one view blocks taps on
     * any other for the delay.
     */
    private static long lastClickTime = 0;
    private static final int MIN_CLICK_DELAY_TIME = 500;

    private static final String TAG = "CUtils";
    private static Context context;


    public static void init(Context c){
        context = c;
    }

    public static void clear() {
        context = null;
    }

    /**
     * Only an accepted click moves the timestamp, so rejected taps do not extend the 500 ms
     * window. Example: clicks at 0, 300 and 600 ms give true, false, true.
     */
    public static boolean isClickAllowed() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }

    /**
     * The animation and sound always run. The return value is the isClickAllowed result.
     */
    public static boolean click(View v, boolean sound) {
        clickAnimate(v);
        if (sound)
            clickSound();
        return isClickAllowed();
    }

    public static boolean click(View v) {
        return click(v, true);
    }

    /**
     * Shrinks the view to 95% around a point 30% into its width and height over 100 ms, then plays
     * in reverse once, 200 ms in all.
     */
    public static void clickAnimate(View v) {
        if (v == null) return;
        ScaleAnimation scaleAni = new ScaleAnimation(1.f, 0.95f, 1.f, 0.95f, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF,0.3f);
        scaleAni.setDuration(100);
        scaleAni.setRepeatCount(1);
        scaleAni.setRepeatMode(Animation.REVERSE);
        v.startAnimation(scaleAni);
    }

    public static void clickSound() {
    }

    public static String getCoinUnit(int coin) {
        return "";
    }

    public static String getImageUrl(String name) {
        return String.format("%s%s", "https://assets.example", name);
    }

    /**
     * Each byte becomes two lowercase hex digits, zero-padded (0x0A gives "0a"), so the result is
     * always 32 characters; null if hashing or encoding fails.
     */
    public static String stringToMD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    /**
     * With weight 3: 1500 gives "1.5k", 12345 gives "1.23w" (divided by 10000), and 999 gives
     * "999". The k and w divisors are fixed at 1000 and 10000 whatever the weight.
     */
    public static String getCoinUnit(int coin, int weight) {
        if (coin >= Math.pow(10, weight) && coin < Math.pow(10, weight + 1)) {
            return String.format("%.1fk", (float)coin/1000);
        } else if (coin >= Math.pow(10, weight + 1)) {
            return String.format("%.2fw", (float)coin/10000);
        }
        return Integer.toString(coin);
    }


    /**
     * Below API 23 permissions are granted at install, so only newer systems are checked at
     * runtime.
     */
    public static boolean hasPermission(Context base) {
        Log.d(TAG, "hasPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (base.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches this app's process by package name; if the process list is null or no entry matches,
     * the app counts as not in the background.
     */
    public static boolean isApplicationInBackground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isApplicationScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * A missing or empty string value falls back to the integer lookup, and Bundle.getInt returns
     * 0 for an absent key, so an absent key yields "0". Any exception leaves the value null, which
     * becomes "".
     */
    public static String getMetaData(String strKey) { // 获取清单文件中参数
        ApplicationInfo appInfo;
        String strMetaData = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null)
                return "";
            strMetaData = appInfo.metaData.getString(strKey);
            if (strMetaData == null || strMetaData.length() <= 0) {
                int nValue = appInfo.metaData.getInt(strKey);
                strMetaData = String.valueOf(nValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMetaData != null ? strMetaData : "";
    }

    public static String[] getGradeList() {
        return new String[]{ "学龄前", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级","九年级以上"};
    }

    /**
     * Flags 0 changes the music stream level without showing the system volume UI.
     */
    public static void setSystemVolume(int vol) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC,vol, 0);
    }

    public static int getMaxVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getCurrentVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Above 990000 the text is capped; 25000 gives "2W", and the integer division drops the
     * remainder.
     */
    public static String limitNum(int num){
        if (num > 990000) {
            return "99W+";
        } else if (num >= 10000) {
            return String.format(Locale.US, "%dW",  num/10000);
        } else {
            return String.format(Locale.US, "%d", num);
        }
    }

    /**
     * 9999 gives "9999", 15000 gives "15k", 2500000 gives "250w", and 10000000 or more gives
     * "999w+".
     */
    public static String limitNum4(int num){
        if (num < 10000)
            return String.format(Locale.US, "%d", num);
        else if (num < 1000000) //k
            return String.format(Locale.US, "%dk", num/1000);
        else if (num < 10000000) //w
            return String.format(Locale.US, "%dw", num/10000);
        else
            return "999w+";
    }

    /**
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 is 15.5, which becomes 15.
     */
    public static int dip2px(int dp){
        float scale  = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5D);
    }

    /**
     * Fills a byte array in native byte order with a fixed header, the two x regions, the two y
     * regions, and nine copies of one int.
     */
    public static byte[] buildChunk(int left, int right, int bottom, int top) {
        int[] xRegions = {left, right};
        int[] yRegions = {top, bottom};
        int NO_COLOR = 0x00000001;
        int a;
        int colorSize = 9;
        // 2*4 + 2*4 + 9*4 + 32 = 84 bytes, exactly what is written: 4 single bytes, 7 zero ints
        // (28), 4 region ints (16) and 9 ints (36).
        int bufferSize = xRegions.length * 4 + yRegions.length * 4 + colorSize * 4 + 32;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.nativeOrder());

        buffer.put((byte) 0x01);
        buffer.put((byte) 0x02);
        buffer.put((byte) 0x02);
        buffer.put((byte) colorSize);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(xRegions[0]);
        buffer.putInt(xRegions[1]);
        // y regions go in top-then-bottom order, the reverse of the parameter order.
        buffer.putInt(yRegions[0]);
        buffer.putInt(yRegions[1]);
        for (a = 0; a < colorSize; a++) {
            buffer.putInt(NO_COLOR);
        }

        return buffer.array();
    }

    /**
     * Reads the whole file into one array sized to its length; a missing file or an I/O error
     * gives "".
     */
    public static String file2Base64(String file) {
        try {
            File soundFile = new File(file);
            if (!soundFile.exists()) return "";
            FileInputStream inputFile = new FileInputStream(soundFile);
            byte[] buffer = new byte[(int) soundFile.length()];
            inputFile.read(buffer);
            inputFile.close();
            return Base64.getEncoder().encodeToString(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
