package com.brirevan.system.music.notification;

/**
 * 播放通知View的资源文件
 *
 */
public final class R {

    private R() {}

    public static final class drawable{
        /**
         * Notification模板的图标
         */
        public static final int ic_action_pause_song_normal = 0x7f060064;
        public static final int ic_action_pause_song_pressed = 0x7f060065;
        public static final int ic_action_play_song_normal = 0x7f060066;
        public static final int ic_action_play_song_pressed = 0x7f060067;


        /**
         * 系统专辑图片
         */
        public static final int xtc_music_notification = 0x7f0601b8;
        /**selector*/
        public static final int selector_action_play_song;
        public static final int selector_action_pause_song;

        static {
            selector_action_pause_song = 0x7f0601b4;
            selector_action_play_song = 0x7f0601b5;
        }

        private drawable() {}

    }
}
