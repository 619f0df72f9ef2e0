/*
 * Keeps one lazily built playback notification for the story player and updates it on behalf of
 * StoryService and StoryReceiver. buildMusicNotification wires each button in the remote layout to
 * a broadcast to StoryReceiver, each with its own action, and makes a tap on the notification body
 * open XTCAppActivity. showPlay and showPause reuse the cached MusicNotification and build it on
 * first use. cancel dismisses it and drops the cache, so the next show call builds a new one.
 */
package com.pelviro.story;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.pelviro.story.data.PlayData;
import com.brirevan.system.music.notification.MusicNotification;

public class StoryNotify {
    /**
     * Cached notification. It is null until the first show call and again after cancel, and every
     * caller shares it through the singleton.
     */
    private volatile MusicNotification musicNotification;

    public static StoryNotify getInstance() {
        return SingletonInstance.inst;
    }

    @NonNull
    private MusicNotification getMusicNotification(Context context) {
        // Lazy build: the builder and every PendingIntent capture the Context passed by the first
        // caller.
        if (musicNotification == null) {
            musicNotification = buildMusicNotification(context);
        }
        return musicNotification;
    }

    private MusicNotification buildMusicNotification(Context context) {
        MusicNotification musicNotification = new MusicNotification.Builder()
                .context(context)
                .layout(R.layout.qjkjstory_story_remote_view)

                .tvSongName(R.id.tv_song_name, PendingIntent.getBroadcast(context,
                        StoryReceiver.REQUEST_CODE_SKIP_TO_SPLASH,
                        new Intent(context, StoryReceiver.class).setAction(StoryReceiver.ACTION_NOTIFICATION_START_APP),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .ivPrevious(R.id.iv_previous, PendingIntent.getBroadcast(context,
                        StoryReceiver.REQUEST_CODE_PREVIOUS,
                        new Intent(context, StoryReceiver.class).setAction(StoryReceiver.ACTION_NOTIFICATION_PREVIOUS),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .ivNext(R.id.iv_next, PendingIntent.getBroadcast(context,
                        StoryReceiver.REQUEST_CODE_NEXT,
                        new Intent(context, StoryReceiver.class).setAction(StoryReceiver.ACTION_NOTIFICATION_NEXT),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .playPause(R.id.iv_play_pause, PendingIntent.getBroadcast(context,
                        StoryReceiver.REQUEST_CODE_PLAY_PAUSE,
                        new Intent(context, StoryReceiver.class).setAction(StoryReceiver.ACTION_NOTIFICATION_STATE),
                        PendingIntent.FLAG_UPDATE_CURRENT))

                .playPauseRes(R.drawable.selector_action_pause_song, R.drawable.selector_action_play_song)

                .contentIntent(PendingIntent.getActivity(context, 1, new Intent(context, XTCAppActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // The close button is set on the built RemoteViews directly. It broadcasts
        // ACTION_NOTIFICATION_CANCEL, which the receiver forwards to the service to stop playback.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        RemoteViews views = musicNotification.getRemoteMusicViews();
        views.setOnClickPendingIntent(R.id.tv_close, PendingIntent.getBroadcast(context,
                2,
                new Intent(context, StoryReceiver.class).setAction(StoryReceiver.ACTION_NOTIFICATION_CANCEL),
                PendingIntent.FLAG_CANCEL_CURRENT));
        return musicNotification;
    }

    /**
     * Returns an empty platform Notification. StoryService passes it to startForeground in
     * onCreate, before any song is shown.
     */
    public Notification getNotification(Context context) {
        return new Notification.Builder(context).build();
    }

    public void cancel(Context context) {
        getMusicNotification(context).cancel();
        // Clearing the cache after cancel means a later showPlay rebuilds the layout and its click
        // intents.
        musicNotification = null;
    }

    public void showPlay(Context context) {
        // The song name is read from the PlayData singleton at call time, so it follows the story
        // currently loaded.
        getMusicNotification(context)
                .showSongName(PlayData.getInstance().getStoryName())
                .showPlay()
                .send();
    }

    public void showPause(Context context) {
        // Only the play/pause state changes here; the song name set by the last showPlay stays.
        getMusicNotification(context)
                .showPause()
                .send();
    }

    public void startApp(Context context) {
        // 跳回起始页
        context.startActivity(new Intent(context.getApplicationContext(), XTCAppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Holder idiom: the JVM creates inst once, on the first getInstance call.
     */
    private static class SingletonInstance {
        private static final StoryNotify inst = new StoryNotify();
    }

}
