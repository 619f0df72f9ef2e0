package com.brirevan.shareapi;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int bg_common_blur = 0x7f060056;
        public static final int bt_background_normal = 0x7f060057;
        public static final int bt_background_pressed = 0x7f060058;
        public static final int bt_cancel_selector = 0x7f060059;
        public static final int ic_share_chat = 0x7f06006d;
        public static final int ic_share_circle = 0x7f06006e;
        public static final int ll_icon_selector = 0x7f06006f;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0c001b;
        public static final int cancel_share = 0x7f0c001c;
        public static final int chat_scene = 0x7f0c001d;
        public static final int moment_scene = 0x7f0c001e;

        private string() {
        }
    }

    public static final class layout {
        public static final int window_choose_scene_layout = 0x7f0a0070;

        private layout() {
        }
    }

    public static final class id {
        public static final int bt_cancel_share = 0x7f07004a;
        public static final int iv_chat_scene = 0x7f0700a3;
        public static final int iv_moment_scene = 0x7f0700a4;
        public static final int ll_chat_scene = 0x7f0700d1;
        public static final int ll_moment_scene = 0x7f0700d2;
        public static final int rl_scene = 0x7f0700f2;

        private id() {
        }
    }
}
