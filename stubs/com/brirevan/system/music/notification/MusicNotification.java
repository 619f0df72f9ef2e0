// Stand-in for the watch maker's music notification SDK: a RemoteViews notification with song name and play controls.
package com.brirevan.system.music.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

public class MusicNotification {
    private static final int ID = 2;
    private static final String CHANNEL = "music";
    private final Builder builder;
    private final RemoteViews views;
    private String songName;
    private int playState = MusicNotificationConstants.PAUSED;

    private MusicNotification(Builder builder) {
        this.builder = builder;
        views = new RemoteViews(builder.context.getPackageName(), builder.layout);
        views.setOnClickPendingIntent(builder.songNameId, builder.songNameIntent);
        views.setOnClickPendingIntent(builder.previousId, builder.previousIntent);
        views.setOnClickPendingIntent(builder.nextId, builder.nextIntent);
        views.setOnClickPendingIntent(builder.playPauseId, builder.playPauseIntent);
    }

    public RemoteViews getRemoteMusicViews() {
        return views;
    }

    public MusicNotification showSongName(String songName) {
        this.songName = songName;
        views.setTextViewText(builder.songNameId, songName);
        return this;
    }

    /**
     * Playing: the button offers pause.
     */
    public MusicNotification showPlay() {
        playState = MusicNotificationConstants.PLAYING;
        views.setImageViewResource(builder.playPauseId, builder.pauseRes);
        return this;
    }

    /**
     * Paused: the button offers play.
     */
    public MusicNotification showPause() {
        playState = MusicNotificationConstants.PAUSED;
        views.setImageViewResource(builder.playPauseId, builder.playRes);
        return this;
    }

    public MusicNotification send() {
        NotificationManager manager = (NotificationManager) builder.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
            nb = new Notification.Builder(builder.context, CHANNEL);
        } else {
            nb = new Notification.Builder(builder.context);
        }
        Notification notification = nb.setSmallIcon(builder.context.getApplicationInfo().icon)
                .setContent(views)
                .setContentIntent(builder.contentIntent)
                .build();
        notification.flags |= NotificationFlag.NOTIFICATION_FLAG_MUSIC;
        notification.extras.putBoolean(MusicNotificationConstants.IS_MUSIC, true);
        notification.extras.putString(MusicNotificationConstants.SONG_NAME, songName);
        notification.extras.putInt(MusicNotificationConstants.PLAY_STATE, playState);
        manager.notify(ID, notification);
        return this;
    }

    public void cancel() {
        ((NotificationManager) builder.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);
    }

    public static class Builder {
        private Context context;
        private int layout;
        private int songNameId;
        private int previousId;
        private int nextId;
        private int playPauseId;
        private int pauseRes;
        private int playRes;
        private PendingIntent songNameIntent;
        private PendingIntent previousIntent;
        private PendingIntent nextIntent;
        private PendingIntent playPauseIntent;
        private PendingIntent contentIntent;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder tvSongName(int id, PendingIntent intent) {
            songNameId = id;
            songNameIntent = intent;
            return this;
        }

        public Builder ivPrevious(int id, PendingIntent intent) {
            previousId = id;
            previousIntent = intent;
            return this;
        }

        public Builder ivNext(int id, PendingIntent intent) {
            nextId = id;
            nextIntent = intent;
            return this;
        }

        public Builder playPause(int id, PendingIntent intent) {
            playPauseId = id;
            playPauseIntent = intent;
            return this;
        }

        public Builder playPauseRes(int pauseRes, int playRes) {
            this.pauseRes = pauseRes;
            this.playRes = playRes;
            return this;
        }

        public Builder contentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public MusicNotification build() {
            return new MusicNotification(this);
        }
    }
}
