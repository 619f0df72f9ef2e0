/*
 * Shared constants: two event-name strings, a run of integer message codes, four notification
 * action strings and one remote audio address, all public static final so any class can read them
 * without an instance.
 */
package com.pelviro.story.data;

public final class Const {
    public static final String RECEIVER_EVENT = "com.story.receiver.event";
    /**
     * These codes run from 1 to 25 with no gaps or repeats, so code that branches on them can tell
     * each one apart; a new code should take the next free number to keep them distinct.
     */
    public static final int INIT_DATA = 1;
    public static final int RESP_DATA = 2;
    public static final int NEED_BUY = 3;
    public static final int PLAY_STORY = 4;
    public static final int PLAY_QUESTION = 5;
    public static final int PLAY_BAR = 6;
    public static final int PLAY_STATE = 7;
    public static final int NEXT_CHAPTER = 8;
    public static final int REPEAT_QUESTION = 9;
    public static final int JUMP_LAST = 10;
    public static final int JUMP_NEXT = 11;
    public static final int REFRESH_UI = 12;
    public static final int QUERY_PLAY = 13;
    public static final int SAVE_RECORD = 14;
    public static final int PLAY_COMPLETE = 15;
    public static final int UNLOCK_STORY = 16;
    public static final int NEED_SLEEP = 17;
    public static final int GET_ATLAS = 18;
    public static final int PLAY_FOCUS = 19;
    public static final int CLOSE_PLAY = 20;
    public static final int CLOSE_SERVICE = 21;
    public static final int SEEK_PLAY = 22;
    public static final int PREPARE_PLAY = 23;
    public static final int START_PLAY = 24;
    public static final int CLOSE_UI = 25;

    /**
     * The four action strings share one prefix and differ only in suffix, so each must stay unique
     * for plain string comparison to tell them apart.
     */
    public static final String ACTION_PLAY_PAUSE = "com.story.service.NOTIFICATION_PLAY_PAUSE";
    public static final String ACTION_START_APP = "com.story.service.NOTIFICATION_START_APP";
    public static final String ACTION_NEXT = "com.story.service.NOTIFICATION_NEXT";
    public static final String ACTION_CANCEL_SERVICE = "com.story.service.CANCEL_NOTIFICATION";
    public static final String SERVICE_EVENT = "com.story.service.event";
    public static final String UI_EVENT = "com.story.ui.event";
    public static final String SLEEP_TIP_URL = "http://cdn.sample-app.example/data/sound/common/remind_rest.MP3";
}
