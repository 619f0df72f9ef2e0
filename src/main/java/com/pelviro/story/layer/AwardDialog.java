/*
 * Pops up a reward notice with icon, name, amount and intro, plays a sound, and closes itself when
 * lifeTime runs out. setAward must come before view creation, because initView calls _refresh,
 * which reads award without a null check; setAward also calls showClose(1). _refresh starts the
 * Scheduler countdown, stops whatever audio is playing, starts the award sound tagged "awardVoice"
 * and asks PlayerInfo to refresh the player's info. onDismiss removes the schedule and stops that
 * tagged sound.
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

import java.util.Locale;

public class AwardDialog extends BaseDialog implements Scheduler.Callback {
    private ImageView awardIcon;
    private TextView mTvAwardDesc;
    private TextView mTvAwardName;
    private TextView mTvAwardNum;
    /**
     * Budget of 5000 in the scheduler's dt units; unlike AtlasDialog it closes once the budget
     * reaches zero, not only below it.
     */
    private int lifeTime = 5000;
    private CExtra.Award award;

    public AwardDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_award_dialog);
    }

    public void setAward(CExtra.Award award) {
        this.award = award;
        showClose(1);
    }

    @Override
    public void onSchedule(int dt) {
        lifeTime -= dt;
        if (lifeTime <= 0)
            onClickClose();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        awardIcon = rootView.findViewById(R.id.icon);
        mTvAwardName = rootView.findViewById(R.id.awardName);
        mTvAwardNum = rootView.findViewById(R.id.awardNum);
        mTvAwardDesc = rootView.findViewById(R.id.awardDesc);
        _refresh();
    }

    private void _refresh() {
        Scheduler.getInstance().addSchedule(getClass().getName(), this);
        // Stopping all audio first keeps the award sound from overlapping whatever was playing.
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().playAsync("http://cdn.story.example/data/sound/common/remind_gold.mp3", "awardVoice", 0);
        PlayerInfo.getInstance().playerInfo();
        // For example, a value of 50 is shown as "+50".
        mTvAwardNum.setText(String.format(Locale.US, "+%d", award.award.getValue()));
        mTvAwardName.setText(award.award.getTypeName());
        mTvAwardDesc.setText(award.intro);
        UI.setImgUrl(awardIcon, award.award.getCode());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Scheduler.getInstance().delSchedule(getClass().getName(), this);
        AudioPlayer.getInstance().stopByTag("awardVoice");
    }

}
