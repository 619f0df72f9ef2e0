/*
 * Records a voice message of up to 30 seconds, lets the user play it back, and uploads it
 * Base64-encoded together with the story id. onShow registers with AudioPlayer, RecordData events
 * and the Scheduler. onDismiss undoes each of these, stops feedback playback, and stops and
 * releases the recorder. Scheduler ticks drive both the line animation and the countdown, which
 * ends recording once it passes zero. The upload reply comes back as a RecordData Feedback event,
 * which shows a toast and the first award if there is one, then closes the dialog.
 */
package com.pelviro.story.layer;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelviro.story.R;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CAward;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.manager.AudioPlayer;
import java.util.Base64;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.manager.VoiceLines;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class FeedbackDialog extends BaseDialog implements View.OnClickListener, Scheduler.Callback, AudioPlayer.CompleteFunc, Events.Callback {
    private View handle;
    private LinearLayout mLines;
    private View tvTest, tvRecord, tvSend, voice;
    /**
     * Gates the countdown in onSchedule and decides whether a voice tap starts or stops recording.
     */
    private boolean isRecordStart = false;
    private TextView tvClock;
    /**
     * Remaining recording time in milliseconds, reset to 30,000 each time recording starts.
     */
    private int timeNum = 30 * 1000;
    private Timer mTimer;
    private VoiceLines voiceLines;
    private ValueAnimator mAnimate;
    private String mFileAmrName;
    MediaRecorder mRecorder;

    int[] flags = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    ArrayList<Integer> heights;

    /**
     * The last recorded clip, assigned when startRecord runs. It is set back to null when stopping
     * throws, which blocks both playback and sending.
     */
    File soundFile;
    private long storyId = 0;
    /**
     * Time of the last accepted send in epoch milliseconds, used to ignore sends less than five
     * seconds apart.
     */
    private long sendTime = 0;

    public FeedbackDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_user_feedback);
    }

    public void setStoryId(long id){
        this.storyId = id;
    }

    private void initEvents(){
        RecordData.getInstance().events.on(this);
    }

    private void clearEvents(){
        RecordData.getInstance().events.off(this);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        View bg = rootView.findViewById(R.id.bg);
        bg.setOnClickListener(this);
        handle = rootView.findViewById(R.id.handle);
        tvClock = rootView.findViewById(R.id.txt_sec);
        mLines = rootView.findViewById(R.id.lines);
        voiceLines = new VoiceLines(mLines);

        tvTest = handle.findViewById(R.id.test);
        tvRecord = handle.findViewById(R.id.record);
        tvSend = handle.findViewById(R.id.send);
        voice = rootView.findViewById(R.id.voice);
        tvSend.setOnClickListener(this);
        tvTest.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
        voice.setOnClickListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        AudioPlayer.getInstance().addCompleteFunc(this);
        initEvents();
        // Registered under the class name; onDismiss removes the same name and callback.
        Scheduler.getInstance().addSchedule(getClass().getName(), this);
        if (voiceLines != null) {
            // Posted to the view's queue so initLines runs later on the UI thread, after the
            // dialog has been shown.
            mLines.post(new Runnable() {
                @Override
                public void run() {
                    voiceLines.initLines();
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        clearEvents();
        Scheduler.getInstance().delSchedule(getClass().getName(), this);
        AudioPlayer.getInstance().delCompleteFunc(this);
        AudioPlayer.getInstance().stopByTag("feedback");
        // A recorder still present at dismissal is stopped. A stop that throws is only logged, so
        // release still runs.
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mAnimate != null) {
            mAnimate.cancel();
            mAnimate.removeAllUpdateListeners();
            mAnimate = null;
        }
    }

    @Override
    public void onSchedule(int dt) {
        // The lines step on every tick, recording or not, so the playback animation also advances
        // here.
        if (voiceLines != null)
            voiceLines.stepLines();
        if(!isRecordStart) return;
        // Worked example: with 29,500 ms left the clock reads 29 + 1 = 30. At 400 ms it reads 1,
        // and once the total drops below 0 it reads 0 and recording stops.
        timeNum -= dt;
        if (timeNum < 0) {
            tvClock.setText("0");
            stopRecord();
        } else {
            tvClock.setText(String.format(Locale.US, "%d", timeNum / 1000 + 1));
        }
    }

    private void startRecord() {
        // Without microphone permission, the request is made with code 301 and nothing is
        // recorded; the user has to tap again after granting.
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(mContext,new String[]{Manifest.permission.RECORD_AUDIO},301);
            return;
        }
        try {
            File dir = mContext.getFilesDir();
            // Every recording targets the same path, record.amr in the app's files directory.
            soundFile = new File(dir, File.separator + "record.amr");
            // A recorder kept from an earlier take is reset so it can be configured again.
            if (mRecorder == null) {
                mRecorder = new MediaRecorder();
            } else {
                mRecorder.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // MediaRecorder needs this order: source, format, encoder and file, then prepare
            // before start. Any failure is logged and leaves isRecordStart false.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(soundFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            isRecordStart = true;
            timeNum = 30 * 1000;
            // Shows 30 at once instead of waiting for the first tick.
            tvClock.setText(String.format(Locale.US,"%d", (timeNum / 1000)));
            if(voiceLines != null)
                voiceLines.startAnimate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecord(){
        isRecordStart = false;
        if (voiceLines != null) {
            voiceLines.stopAnimate();
        }
        // Brings back the handle row so the clip can be tested or sent, and hides the voice
        // button.
        handle.setVisibility(View.VISIBLE);
        voice.setVisibility(View.GONE);
        if(mRecorder != null) {
            try {
                // The recorder is only stopped here. The next start resets it, and onDismiss
                // releases it. A stop that throws captured nothing: there is no clip to listen to or send.
                mRecorder.stop();
            }catch (Exception e){
                e.printStackTrace();
                soundFile = null;
            }
        }
    }

    @Override
    public void onAudioComplete(String tag) {
        // Other completions are ignored; only playback started by the test button uses this tag.
        if (!tag.equals("feedback")) return;
        if (voiceLines != null)
            voiceLines.stopAnimate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The background closes the dialog before the click check, so it responds even when other
        // clicks would be rejected.
        if(id == R.id.bg){
            onClickClose();
            return;
        }
        // Clicks rejected by CUtils.click are dropped for every other button.
        if(!CUtils.click(v, false)) return;
        if(id == R.id.voice){
            AudioPlayer.getInstance().stop();
            if (isRecordStart) {
                stopRecord();
            } else {
                startRecord();
            }
        }else if(id == R.id.record){
            handle.setVisibility(View.GONE);
            voice.setVisibility(View.VISIBLE);
        }else if(id == R.id.send){
            // Sending needs a clip on disk; a null or missing file does nothing.
            if (soundFile == null) {
                return;
            }
            if (!soundFile.exists()) {
                return;
            }
            long now = new Date().getTime();
            // Worked example: a send 3,000 ms after the last accepted one is ignored. At 5,000 ms
            // or more it goes through and becomes the new reference time.
            if(now - sendTime < 5 * 1000) return;
            sendTime = now;
            try {
                FileInputStream inputFile = new FileInputStream(soundFile);
                // The buffer is sized to the file length. The bytes are Base64-encoded and passed
                // with storyId, and the reply arrives as a Feedback event.
                byte[] buffer = new byte[(int) soundFile.length()];
                inputFile.read(buffer);
                inputFile.close();
                String encoded = Base64.getEncoder().encodeToString(buffer);
                RecordData.getInstance().feedback(encoded, storyId);
            }catch (IOException e){
                e.printStackTrace();
            }
        }else if(id == R.id.test){
            if (soundFile == null) {
                return;
            }
            if(voiceLines != null)
                voiceLines.startAnimate();
            // Plays under the feedback tag so that onAudioComplete stops the animation and
            // onDismiss can stop the playback.
            AudioPlayer.getInstance().play(soundFile.getAbsolutePath(),"feedback",0);
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        if(key == RecordData.Event.Feedback){
            UI.showToastShort("提交成功");
            if(data != null) {
                // When present, the event data is a list of awards; only the first is shown.
                ArrayList<CAward> awards = (ArrayList<CAward>) data;
                if(!awards.isEmpty()) {
                    UI.showAward(mContext, new CExtra.Award(awards.get(0), "留言奖励"));
                }
            }
            // Closes after a successful submit, with or without an award.
            onClickClose();
        }
    }
}
