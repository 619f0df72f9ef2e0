/*
 * Lets the user pick boy or girl on a two-button screen, or skip, and saves the choice through the
 * shared PlayerInfo. On attach the view reads the stored sex, shows the skip button only when none
 * is stored (0), highlights the matching button and plays an optional spoken tip. Tapping a button
 * only changes the local sex field and restyles both buttons. Confirm writes the sex and, for 1 or
 * 2, a head image path. Once PlayerInfo sends its SaveSex event, which the view hears between
 * attach and detach, the screen moves on to an account check or a close.
 */
package com.pelviro.story.layer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.story.AppActivity;
import com.pelviro.story.R;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class UserHeadLayer extends CustomView implements Events.Callback {
    private ViewGroup btnBoy;
    private ViewGroup btnGirl;
    private TextView mSkip;
    /**
     * 0 means nothing chosen, 1 boy, 2 girl and -1 skipped; only onAttached and onClick change it.
     */
    private int sex;
    /**
     * Audio to play as the tip, taken from the setup bundle; null or empty means no tip is played.
     */
    private String voice;

    public UserHeadLayer(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_user_sex);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        btnBoy = v.findViewById(R.id.btn_boy);
        btnGirl = v.findViewById(R.id.btn_girl);
        mSkip = v.findViewById(R.id.skip);
    }

    /**
     * Must run before onAttached so that playTip sees the voice; a bundle without "voice" leaves
     * it null and silences the tip.
     */
    public void setup(Bundle bundle) {
        voice = bundle.getString("voice");
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.btn_confirm, R.id.btn_boy, R.id.btn_girl, R.id.skip};
    }

    /**
     * Restyles both buttons from sex: the chosen one gets a normal image at child 3, bold
     * highlight text at child 4 and a 1.1 scale, while the other is grayed, plain and shrunk to
     * 0.9. Any other value, 0 and -1 included, grays and shrinks both. Each button layout must
     * hold an ImageView at index 3 and a TextView at index 4.
     */
    private void refreshSex()
    {
        if( sex == 1)
        {
            UI.setImageGray( (ImageView) btnGirl.getChildAt(3));
            TextView tGirl = (TextView)btnGirl.getChildAt(4);
            tGirl.setTextColor(Color.parseColor("#9E8A70"));
            tGirl.setTypeface(null, Typeface.NORMAL);
            btnGirl.setScaleX(0.9f);
            btnGirl.setScaleY(0.9f);

            UI.setImageNormal( (ImageView) btnBoy.getChildAt(3));
            TextView tBoy = (TextView)btnBoy.getChildAt(4);
            tBoy.setTextColor(Color.parseColor("#D76C32"));
            tBoy.setTypeface(null, Typeface.BOLD);
            btnBoy.setScaleX(1.1f);
            btnBoy.setScaleY(1.1f);
        }
        else if( sex == 2)
        {
            UI.setImageGray( (ImageView) btnBoy.getChildAt(3));
            TextView tBoy = (TextView)btnBoy.getChildAt(4);
            tBoy.setTextColor(Color.parseColor("#9E8A70"));
            tBoy.setTypeface(null, Typeface.NORMAL);
            btnBoy.setScaleX(0.9f);
            btnBoy.setScaleY(0.9f);

            UI.setImageNormal( (ImageView) btnGirl.getChildAt(3));
            TextView tGirl = (TextView)btnGirl.getChildAt(4);
            tGirl.setTextColor(Color.parseColor("#D76C32"));
            tGirl.setTypeface(null, Typeface.BOLD);
            btnGirl.setScaleX(1.1f);
            btnGirl.setScaleY(1.1f);
        }
        else
        {
            UI.setImageGray( (ImageView) btnGirl.getChildAt(3));
            TextView tGirl = (TextView)btnGirl.getChildAt(4);
            tGirl.setTextColor(Color.parseColor("#9E8A70"));
            btnGirl.setScaleX(0.9f);
            btnGirl.setScaleY(0.9f);

            UI.setImageGray( (ImageView) btnBoy.getChildAt(3));
            TextView tBoy = (TextView)btnBoy.getChildAt(4);
            tBoy.setTextColor(Color.parseColor("#9E8A70"));
            btnBoy.setScaleX(0.9f);
            btnBoy.setScaleY(0.9f);
        }
    }

    private void initEvents()
    {
        PlayerInfo.getInstance().events.on(this);
    }
    private void clearEvents()
    {
        PlayerInfo.getInstance().events.off(this);
    }
    @Override
    public void onAttached() {
        initEvents();

        // Starting from the stored sex lets a returning user see their earlier choice already
        // selected.
        this.sex = PlayerInfo.getInstance().getSex();
        mSkip.setVisibility( this.sex == 0 ? View.VISIBLE: View.GONE);
        refreshSex();
        playTip();
    }

    /**
     * Stops whatever AudioPlayer is playing, then plays the tip under the tag "sexTip", which
     * onDetached uses to stop only this clip.
     */
    private void playTip()
    {
        if( voice != null && !voice.isEmpty())
        {
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playAsync(voice, "sexTip",0);
        }
    }

    @Override
    public void onDetached() {
        clearEvents();

        AudioPlayer.getInstance().stopByTag("sexTip");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.btn_confirm )
        {
            // Confirming with nothing chosen replays the tip instead of saving.
            if( sex == 0 ) {
                playTip();
                return;
            }

            // Any nonzero sex is saved, including -1 after a skip; a head image is stored only for
            // 1 and 2.
            PlayerInfo.getInstance().saveUserSex(sex);
            if( sex == 1 )
            {
                PlayerInfo.getInstance().saveUserHead("/common/img/1823.png");
            }
            else if( sex == 2)
            {
                PlayerInfo.getInstance().saveUserHead("/common/img/1828.png");
            }
        }
        else if( id == R.id.btn_boy )
        {
            sex = 1;
            refreshSex();
        }
        else if( id == R.id.btn_girl )
        {
            sex = 2;
            refreshSex();
        }
        else if( id == R.id.skip )
        {
            // Skip saves -1 at once, without waiting for confirm.
            sex = -1;
            PlayerInfo.getInstance().saveUserSex(sex);
        }
    }

    @Override
    public void onEvent(Object event, Object param) {
        // For PlayerInfo's SaveSex event, an AppActivity host goes on to UI.checkAccount and any
        // other host gets backClose.
        if( event == PlayerInfo.Event.SaveSex )
        {
            if( this.mContext instanceof AppActivity ) {
                UI.checkAccount( (AppActivity)mContext);
            }
            else {
                this.mContext.backClose();
            }
        }
    }
}
