/*
 * Rest reminder that counts down a ten-minute rest and pauses whatever audio was playing. On
 * attach it registers with the Scheduler, loads the rest time already used, saves the playing
 * track, stops playback and plays a reminder tagged "sleepTip". Each tick adds to the elapsed time
 * and either updates the mm:ss label or, once past ten minutes, frees the rest time and closes.
 * The state field decides what detaching does: confirm sets it to 1 and resumes the saved track,
 * while other ways of closing leave it at 0 and the process exits.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.Locale;

public class SleepLayer extends CustomView implements Scheduler.Callback {

    /**
     * Elapsed rest time in milliseconds, seeded from PlayerInfo and grown by each tick's dt.
     */
    private long restTime;
    private String lastTag, lastUrl;
    private int lastSeek;
    /**
     * 0 means detaching exits the process; only confirm sets 1.
     */
    private int state = 0;
    private TextView tvTime;

    public SleepLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_sleep);
    }

    @Override
    public void onAttached() {
        // Reset on every attach so an earlier confirm does not carry over.
        state = 0;
        Scheduler.getInstance().addSchedule(getClass().getName(), this);
        restTime = PlayerInfo.getInstance().getRestTime();
        AudioPlayer player = AudioPlayer.getInstance();
        // The current track's tag and url are kept only when something is playing, so confirm can
        // play it on. The play position is kept only for the "story" tag.
        if(player.getState() == AudioPlayer.State.Play || player.getState() == AudioPlayer.State.Prepare) {
            lastTag = player.getTag();
            lastUrl = player.getUrl();
            if("story".equals(lastTag)){
                lastSeek = player.getCurrentTime();
            }
        }
        // Playback is stopped whatever its state, after the track details above are saved.
        AudioPlayer.getInstance().stop();

        AudioPlayer.getInstance().playAsync("http://cdn.story.example/data/sound/common/remind_rest.MP3", "sleepTip", 0);
    }

    public void onDetached() {
        Scheduler.getInstance().delSchedule(getClass().getName(), this);
        AudioPlayer.getInstance().stopByTag("sleepTip");
        UI.showRest(false);
        if(state == 0)
            System.exit(0);    // 关闭app
    }

    @Override
    protected void initView(View view) {
        tvTime = view.findViewById(R.id.txt_time);
    }

    @Override
    protected int[] getClicks(){
        return new int[]{R.id.btn_cancel, R.id.btn_confirm};
    }

    @Override
    public void onSchedule(int dt) {
        restTime += dt;
        // Remaining seconds of a ten-minute window; for example restTime 125000 gives 600 - 125 =
        // 475, shown as 07:55.
        long secs = 10*60 - restTime/1000;
        // Closing waits until the remainder goes below zero, so 00:00 stays on screen until
        // restTime reaches 601000.
        if(secs < 0){
            PlayerInfo.getInstance().freeRestTime();
            // state is still 0 on this path, so onDetached exits the process when it runs.
            mContext.backClose();
        }else{
            long minute = secs / 60;
            long remainder = secs - 60 * minute;
            String text = String.format(Locale.US, "%02d:%02d", minute, remainder);
            tvTime.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if(!CUtils.click(v)) return;
        if(v.getId() == R.id.btn_confirm){
            PlayerInfo.getInstance().freeRestTime();
            state = 1;
            // lastUrl is null when nothing was playing at attach, and then nothing resumes; the
            // saved tag and seek go back to the player otherwise.
            if(lastUrl != null)
                AudioPlayer.getInstance().playAsync(lastUrl, lastTag, lastSeek);
            mContext.backClose();
        }else{
            // Cancel is the only other registered click, and it exits immediately.
            state = 0;
            System.exit(0);
        }
    }
}
