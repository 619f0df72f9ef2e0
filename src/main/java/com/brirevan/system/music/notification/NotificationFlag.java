package com.brirevan.system.music.notification;

/**
 * 通知标志
 */
public interface NotificationFlag {

    /**
     * 自定义通知标志位,集成该特性将显示提交的通知
     */
    int NOTIFICATION_FLAG_CUSTOM = 1 << 28;

    /**
     * 通知布局放在header区域
     * 若设置之后NOTIFICATION_FLAG_MUSIC则该特性无效 {@link #NOTIFICATION_FLAG_MUSIC}
     */
    int NOTIFICATION_FLAG_HEADER = 1 << 27;

    /**
     * 通知栏标志位：
     * 功能：不展示在主面板（只在下拉列表展示）
     */
    int NOTIFICATION_FLAG_NOT_IN_MAIN = 1 << 26;

    /**
     * 通知栏标志位：
     * 功能：使用实时时钟展示，当前时间用于排序
     */
    int NOTIFICATION_FLAG_REAL_TIME_CLOCK = 1 << 25;


    /**
     * 音乐标志位，集成该特性将接受音乐回调
     */
    int NOTIFICATION_FLAG_MUSIC = 1 << 24;

    /**
     * 声音菜单处于打开状态，此标志位将不生效
     * 不要在onPause()方法中置空标志位：
     * 这将导致当下拉首次初始化该通道的view时，view丢失了该标志位状态
     */
    int NOTIFICATION_FLAG_START_NOT_DELETE = 1 << 30;

    /**
     * 通知栏通知进到通知栏开机使用
     */
    int NOTIFICATION_FLAG_BOOT_USE = 1 << 29;

    /**通知标志位掩码*/
    int NOTIFICATION_FLAG_MASK = 0xff000000;

}
