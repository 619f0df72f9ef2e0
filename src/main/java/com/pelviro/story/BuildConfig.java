package com.pelviro.story;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.pelviro.story";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "xtcAlpha";
  public static final String FLAVOR_channel = "xtc";
  public static final String FLAVOR_mode = "alpha";
  public static final int VERSION_CODE = 400;
  public static final String VERSION_NAME = "4.0.0";
  
  public static final String ICP_TEXT = "浙ICP备00000000号-1A";
  public static final String SERVER_URL = "http://api.server.example/";
  public static final String HELP_KEY = "help.app";
  public static final int REST_TIME = 600;                                                           // 休息提醒时间
  public static final int PLAY_TIME = 1800;                                                          // 休息提醒间隔时间
  public static final String WAKE_LIST = "15,30,45,60,90,120";                                       // 定时列表
  
  public static final boolean SHOW_SHARE = true;                           // 是否显示分享功能
  public static final boolean SHOW_TASK = true;                            // 是否显示任务功能
  public static final int NEED_IMEI = 0;                                   // 是否需要取IMEI,1、需要 0、不需要
  
  public static final String APP_ID = "YOUR_APP_ID";
  public static final String APP_CODE = "story_xtc";
}
