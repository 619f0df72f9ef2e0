package com.brirevan.system.music.notification;

/**
 * 常量区分
 *
 */
 interface MusicNotificationConstants {

    /**歌曲名*/
    String SONG_NAME = "SONG_NAME";

    /** 歌手名 */
    String SINGER_NAME = "SINGER_NAME";

   /** 专辑名的URL */
    String ALBUM_COVER_URL = "ALBUM_COVER_URL";

    /** 播放音乐状态 */
    String PLAY_STATE = "PLAY_STATE";

    /** 播放音乐 */
    int PLAYING = 1 << 4;

    /** 暂停音乐 */
    int PAUSED = 1 << 5;

    /** 播放暂停的Intent */
    String PLAY_PAUSE_INTENT = "PLAY_PAUSE_INTENT";

    /** 上一首的Intent */
    String PREVIOUS_INTENT = "PREVIOUS_INTENT";

    /** 下一首的Intent */
    String NEXT_INTENT = "NEXT_INTENT";

    /** 歌曲名的Intent */
    String SONG_NAME_INTENT = "SONG_NAME_INTENT";

    /**
     * 当不是音乐时，取消标志位
     */
    String IS_MUSIC = "IS_MUSIC";

}
