/*
 * Foreground service that plays a story's audio clips in sequence and reacts to notification
 * actions, audio focus loss and a periodic scheduler tick. onStartCommand maps each action to
 * play, pause, stop, scene jump or question repeat. playVoice picks the next clip from PlayData:
 * the plot voice first, then the question voice, then the next chapter. onAudioComplete chains
 * back into playVoice when a story clip ends, while a finished question clip starts a countdown
 * that onSchedule runs down before replaying the question. The service registers with Scheduler,
 * AudioPlayer and Events in onCreate and unregisters in onDestroy, and it holds a partial wake
 * lock while playing.
 */
package com.pelviro.story;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CPlot;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.AudioPlayer;

public class StoryService extends Service implements Scheduler.Callback, AudioPlayer.CompleteFunc, Events.Callback {

    /**
     * Set to 1 by playStory and back to 0 by resetStory. onSchedule adds play time only while it
     * is 1.
     */
    private int playState = 0;/* 0-stop 1-playing */
    /**
     * Time left before the question is replayed; 0 means no countdown. onAudioComplete sets it to
     * 5000 after a question clip, and resets and repeats clear it.
     */
    private int questionTime = 0;// 问题等待时间
    private PowerManager.WakeLock wakeLock;
    private long restTime = 0;
    /**
     * Set to 1 by pauseStory and to 0 by play or repeat. While it is 1 the question countdown is
     * frozen and the toggle action resumes playback.
     */
    private int isPause = 0; /* 播放中是否暂停了 */
    /**
     * Set by the first stopStory and never cleared in this class, so later stop triggers do
     * nothing.
     */
    private boolean isStop = false;

    /**
     * Delivers action to onStartCommand, creating the service first if it is not running.
     */
    public static void startStoryService(Context context, String action) {
        context.startService(new Intent(context, StoryService.class).setAction(action));
    }

    public void onCreate() {
        super.onCreate();
        Scheduler.getInstance().addSchedule(getClass().getName(), this);
        AudioPlayer.getInstance().addCompleteFunc(this);
        Log.d("SERVICE", "=============onCreate=================" + this);
        initEvents();
        // startForeground needs a notification at once. The empty one from getNotification is used
        // until showPlay posts the player layout.
        Notification notification = StoryNotify.getInstance().getNotification(this);
        startForeground(StoryReceiver.FOREGROUND_ID, notification);
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d("SERVICE", "=============onDestroy=================" + this);
        // Teardown mirrors onCreate, so Scheduler, AudioPlayer and Events stop calling back into
        // this instance.
        _releaseWake();
        Scheduler.getInstance().delSchedule(getClass().getName(), this);
        AudioPlayer.getInstance().delCompleteFunc(this);
        clearEvents();
        stopForeground(true);
        StoryNotify.getInstance().cancel(this);
    }

    private void initEvents() {
        Events.getInstance().on(this);
    }

    private void clearEvents() {
        Events.getInstance().off(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * init is true only when playStory starts fresh, so the stored seek position applies to the
     * first plot clip and clips chained from onAudioComplete start at 0. When both the plot and
     * question voices are empty, the next chapter mark is handed to StoryData.playStory. An empty
     * mark marks the story as ended and stops the service.
     */
    private void playVoice(boolean init) {
        PlayData pd = PlayData.getInstance();
        String plotVoice = pd.getPlotVoice();
        if (plotVoice.isEmpty()) {
            String questionVoice = pd.getQuestionVoice();
            if (questionVoice.isEmpty()) {
                String mark = pd.nextChapterMark();
                if (mark.isEmpty()) {
                    // 播放完成
                    pd.setStoryEnd();
                    stopStory();
                    return;
                }
                StoryData.getInstance().playStory(pd.getStoryId(), new CExtra.Play(0, mark, 0, 0));
            } else {
                AudioPlayer.getInstance().playAsync(questionVoice, "question", 0);
            }
        } else {
            // The tags "story" and "question" are how onAudioComplete, pauseStory and stopStory
            // tell the two kinds of clip apart.
            AudioPlayer.getInstance().playAsync(plotVoice, "story", init ? pd.getVoiceSeek() : 0);
        }
    }

    private void playStory(boolean reset) {
        Log.d("SERVICE", "====================play");
        // The state is read before anything changes, so a paused player can be resumed instead of
        // restarted.
        AudioPlayer.State st = AudioPlayer.getInstance().getState();
        _keepWake();
        StoryNotify.getInstance().showPlay(this);
        // Example: ACTION_NOTIFICATION_PLAY passes reset true and always restarts through
        // playVoice(true). The toggle with the player in Pause passes false and takes the resume
        // branch.
        if (reset || st != AudioPlayer.State.Pause) {
            // 重新开始
            resetStory();
            isPause = 0;
            playVoice(true);
        }
        // 继续播放
        else {
            isPause = 0;
            AudioPlayer.getInstance().resume();
        }
        playState = 1;

    }


    private void pauseStory() {
        Log.d("SERVICE", "====================pause");
        // The record is saved first, while getCurrentTime still reports the position being paused.
        _saveRecord();
        _releaseWake();
        isPause = 1;
        StoryNotify.getInstance().showPause(this);

        String tag = AudioPlayer.getInstance().getTag();
        // Only story and question clips are paused; a clip with any other tag keeps playing.
        if ("story".equals(tag) || "question".equals(tag)) {
            AudioPlayer.getInstance().pause();
        }
    }

    /**
     * 上一场景，下一场景
     *
     * @param type 1-1for上一场景  2-2for下一场景
     */
    private void jumpStory(int type) {
        Log.d("SERVICE", "====================jump " + type);
        PlayData pd = PlayData.getInstance();
        // 从bag里或者最近一次查找 类型 时间 播放时间重置 下/上一场景
        CPlot plot = pd.getPlot();
        if (plot == null) {
            plot = pd.lastPlot();
        }
        if (plot == null) {
            return;
        }
        PlayData.getInstance().saveTime();
        if (plot.getLabelId() > 0) {
            RecordData.getInstance().getAtlas(pd.getStoryId(), plot.getLabelId());
        }
        // type (1 previous, 2 next) travels in the Play request, anchored on the scene mark of the
        // plot found above.
        CExtra.Play play = new CExtra.Play(0, plot.getSceneMark(), type, 0);
        StoryData.getInstance().playStory(pd.getStoryId(), play);
    }

    public void stopStory() {
        Log.d("SERVICE", "====================stop");
        // Cancel, focus loss, rest time and story end can each call this. The guard makes the
        // teardown run once.
        if (isStop) {
            return;
        }
        isStop = true;
        _saveRecord();
        PlayData.getInstance().saveTime();
        _releaseWake();
        resetStory();
        // Only story and question clips are stopped. The bag and the notification are cleared
        // before stopSelf leads to onDestroy.
        AudioPlayer.getInstance().stopByTag("story");
        AudioPlayer.getInstance().stopByTag("question");

        PlayData.getInstance().clearBag();
        StoryNotify.getInstance().cancel(this);
        stopSelf();
    }

    /**
     * Restarts the question clip from the top and clears any pending countdown. onAudioComplete
     * starts the countdown again at 5000 when the clip finishes.
     */
    public void repeatQuestion() {
        questionTime = 0;
        isPause = 0;
        StoryNotify.getInstance().showPlay(this);
        AudioPlayer.getInstance().replay("question");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        switch (intent.getAction()) {
            case StoryReceiver.ACTION_NOTIFICATION_PLAY:
                playStory(true);
                break;
            case StoryReceiver.ACTION_NOTIFICATION_PAUSE:
                pauseStory();
                break;
            case StoryReceiver.ACTION_NOTIFICATION_CANCEL:
                stopStory();
                break;
            case StoryReceiver.ACTION_NOTIFICATION_PREVIOUS:
                jumpStory(1);
                break;
            case StoryReceiver.ACTION_NOTIFICATION_NEXT:
                jumpStory(2);
                break;
            case StoryReceiver.ACTION_NOTIFICATION_STATE:
                AudioPlayer.State st = AudioPlayer.getInstance().getState();
                // Toggle: Pause or Stop, or a pause during the question's wait (Complete), plays
                // with reset false, which resumes if paused and restarts otherwise (the question is
                // asked again). Any other state pauses.
                if (st == AudioPlayer.State.Pause || st == AudioPlayer.State.Stop || isPause == 1) {
                    playStory(false);
                } else {
                    pauseStory();
                }
                break;
            case StoryReceiver.ACTION_NOTIFICATION_REPEAT:
                repeatQuestion();
                break;
            default:
                break;
        }
        // With START_NOT_STICKY, the system does not recreate the service if the process is
        // killed.
        return START_NOT_STICKY;
    }

    private void resetStory() {
        questionTime = 0;
        playState = 0;
        Log.d("SERVICE", "====================reset++++++++++++++");
    }

    @Override
    public void onEvent(Object key, Object data) {
        // Losing audio focus stops the whole story rather than pausing it.
        if (key == Events.Event.FocusLoss) {
            stopStory();
        }
    }

    @Override
    public void onSchedule(int dt) {
        // dt is subtracted from questionTime below, so it is in the same unit. Play time is
        // counted only while playing and while the player screen is not in front.
        if (playState == 1 && !PlayerInfo.getInstance().isFront()) {
            PlayerInfo.getInstance().addPlayTime(dt);
        }
        // Checked on every tick, even when nothing is playing. Entering rest time saves it and
        // stops the story.
        if (PlayerInfo.getInstance().isInRest()) {
            PlayerInfo.getInstance().saveRestTime();
            Log.d("SERVICE", "=================sleep===========");
            stopStory();
            return;
        }
        // Example: with dt 1000, a finished question counts down 5000, 4000 and so on to 0, then
        // replays. That replay ends in another onAudioComplete, which sets 5000 again, so the
        // question repeats until something else plays. While paused, the count holds.
        if (questionTime > 0 && isPause == 0) {
            questionTime -= dt;
            if (questionTime <= 0 && !PlayerInfo.getInstance().isInRest()) {
                // 触发回答问题
                AudioPlayer.getInstance().replay("question");
            }
        }
    }

    @Override
    public void onAudioComplete(String tag) {
        if (tag.equals("story")) {
            // 播放完成事件
            Events.getInstance().emit(Events.Event.PlayComplete, null);
            PlayData.getInstance().saveTime();
            // The player's total time, integer-divided by 1000, is passed to nextVoice before
            // playVoice picks the next clip.
            PlayData.getInstance().nextVoice(AudioPlayer.getInstance().getTotalTime() / 1000);
            playVoice(false);
        } else if (tag.equals("question")) {
            // A finished question starts the countdown that onSchedule runs down.
            questionTime = 5000;
        }
    }

    /**
     * Does nothing if a lock is already held, so repeated plays acquire only one lock.
     */
    private void _keepWake() {
        if (wakeLock != null) {
            return;
        }
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.pelviro.story:story_wake1");
        wakeLock.acquire();
    }

    /**
     * Does nothing when no lock is held. Clearing the field lets _keepWake acquire a new lock.
     */
    private void _releaseWake() {
        if (wakeLock == null) {
            return;
        }
        wakeLock.release();
        wakeLock = null;
    }

    private void _saveRecord() {
        PlayData pd = PlayData.getInstance();
        long storyId = pd.getStoryId();
        // -1 means no story or chapter is loaded, and nothing is saved in that case.
        if (storyId == -1) {
            return;
        }
        long chapterId = pd.getChapterId();
        if (chapterId == -1) {
            return;
        }

        // 播放中的 或者 播放完成的
        CPlot plot = PlayData.getInstance().getPlot();
        if (plot == null) {
            plot = pd.lastPlot();
        }
        if (plot == null) {
            return;
        }
        String voice = PlayData.getInstance().getPlotVoice();
        int seek;
        // The seek is the player's position only while a plot clip is current. During a question,
        // or between clips, it is 0.
        if (voice.isEmpty()) {
            seek = 0;
        } else {
            seek = AudioPlayer.getInstance().getCurrentTime();
        }
        RecordData.getInstance()
                .saveRecord(storyId, chapterId, plot.getId(), plot.getSceneMark(), 1, PlayData
                        .getInstance().getVoiceSecond(), voice, seek);
    }
}
