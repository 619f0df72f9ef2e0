/*
 * Routes broadcasts from the notification buttons. Close, next, previous and play/pause are
 * forwarded unchanged as the action of a start command to StoryService, and a tap on the song name
 * opens the app through StoryNotify. The action and request-code constants are shared with
 * StoryNotify and StoryService.
 */
package com.pelviro.story;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StoryReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_PLAY = "com.pelviro.story.play";
    public static final String ACTION_NOTIFICATION_PAUSE = "com.pelviro.story.pause";
    public static final String ACTION_NOTIFICATION_PREVIOUS = "com.pelviro.story.previous";
    public static final String ACTION_NOTIFICATION_NEXT = "com.pelviro.story.next";
    public static final String ACTION_NOTIFICATION_STATE = "com.pelviro.story.state";
    public static final String ACTION_NOTIFICATION_CANCEL = "com.pelviro.story.cancel";
    public static final String ACTION_NOTIFICATION_START_APP = "com.pelviro.story.start_app";
    public static final String ACTION_NOTIFICATION_REPEAT = "com.pelviro.story.repeat";

    /**
     * Id that StoryService passes to startForeground.
     */
    public static final int FOREGROUND_ID = 2;
    public static final int REQUEST_CODE_PREVIOUS = 256;
    public static final int REQUEST_CODE_PLAY_PAUSE = 258;
    public static final int REQUEST_CODE_NEXT = 257;
    public static final int REQUEST_CODE_CLOSE = 260;
    public static final int REQUEST_CODE_START = 261;
    public static final int REQUEST_CODE_SKIP_TO_SPLASH = 259;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.d("RECEIVER", intent.toString());
        String act = intent.getAction();
        if (act == null) {
            return;
        }
        // Play, pause, repeat and any unknown action fall to default and are ignored by this
        // receiver.
        switch (act) {
            case ACTION_NOTIFICATION_CANCEL:
            case ACTION_NOTIFICATION_NEXT:
            case ACTION_NOTIFICATION_PREVIOUS:
            case ACTION_NOTIFICATION_STATE:
                // startStoryService creates the service if it is not running and delivers act to
                // its onStartCommand, where the actual playback change happens.
                StoryService.startStoryService(context, act);
                break;
            case ACTION_NOTIFICATION_START_APP:
                StoryNotify.getInstance().startApp(context);
                break;
            default:
                break;
        }

    }
}
