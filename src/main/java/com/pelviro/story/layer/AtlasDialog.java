/*
 * Shows one atlas entry in a dialog, with its name, description, stars and collected or
 * uncollected artwork, and can close itself after a countdown. setAtlas must be called before the
 * view is built, because initView calls _refresh, and _refresh returns early when no atlas is set;
 * setAtlas also picks the cancel button image from the status. _refresh copies the story id, held
 * count, id and status into fields that onClickCancel later uses to open a route screen. It
 * registers with the Scheduler only when a positive time was given, and onDismiss removes that
 * schedule under the same class-name key.
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CAtlas;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

public class AtlasDialog extends BaseDialog implements Scheduler.Callback {
    private TextView tvTitle, tvDesc;
    private ImageView imgBG;
    private ImageView imgGet;
    private ViewGroup stars;

    /**
     * Mirrors the atlas status: 1 selects route mode 2 and click tag "use4", and any other value
     * selects mode 3 and "use5".
     */
    private int state = 0;
    private long atlasId = 0;
    private boolean voiceFlag = false;
    /**
     * Countdown budget, reduced by each scheduler dt; zero or less at setup means no auto-close is
     * scheduled.
     */
    private int lastTime;

    public AtlasDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_atlas_dialog);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        tvTitle = rootView.findViewById(R.id.txt_title);
        imgBG = rootView.findViewById(R.id.img_bg);
        tvDesc = rootView.findViewById(R.id.txt_desc);
        imgGet = rootView.findViewById(R.id.img_get);
        stars = rootView.findViewById(R.id.stars);
        _refresh();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Scheduler.getInstance().delSchedule(getClass().getName(), this);
        if (voiceFlag)
            AudioPlayer.getInstance().stopByTag("atlasTip");
    }

    @Override
    protected void onClickCancel() {
        super.onClickCancel();
        // super.onClickCancel has already run, and a story with no held entries gets a tip dialog
        // instead of navigation.
        if (_hasNum == 0) {
            UI.showTipDialog("解锁<font color='#DB4922'>1</font>个该故事结局<br/>才能查看其他结局的攻略", "提示", 0, R.drawable.qjkjstory_txt_qr);
            return;
        }
        CBook book = StoryData.getInstance().getBook(_bookId);
        if (book == null)
            return;
        if (state == 1)
            PlayerInfo.getInstance().saveClick("use4");
        else
            PlayerInfo.getInstance().saveClick("use5");
        // For example, status 1 on book 7 with atlas 12 calls openRoute(2, 7, 12, false).
        UI.openRoute(state == 1 ? 2 : 3, book.getId(), atlasId, false);
    }

    @Override
    public void onSchedule(int dt) {
        lastTime -= dt;
        // The test is strict, so a budget that reaches exactly 0 waits one more tick; 3000 with dt
        // 16 closes on the 188th tick.
        if (lastTime < 0) {
            onClickClose();
        }
    }

    private long _bookId = 0;
    private int _hasNum = 0;

    private void _refresh() {
        if (_atlas == null)
            return;
        _bookId = _atlas.getStoryId();
        _hasNum = _atlas.getHasNum();
        // Only a positive time registers a schedule, so an atlas opened with 0 stays up until
        // dismissed.
        if (lastTime > 0)
            Scheduler.getInstance().addSchedule(getClass().getName(), this);
        atlasId = _atlas.getId();
        tvTitle.setText(_atlas.getName());
        state = _atlas.getStatus();
        if (_atlas.getStatus() == 1) {
            imgGet.setImageResource(R.drawable.qjkjstory_getatlas);
            imgBG.setImageResource(R.drawable.qjkjstory_atlas_bg1);
        } else {
            imgGet.setImageResource(R.drawable.qjkjstory_img_notget);
            imgBG.setImageResource(R.drawable.qjkjstory_atlas_bg2);
        }
        CBook book = StoryData.getInstance().getBook(_bookId);
        // The cancel button is shown only when the book is found and its pattern type is 1, so a
        // missing book also hides it.
        if (book != null && book.getPatternType() == 1)
            btnCancel.setVisibility(View.VISIBLE);
        else
            btnCancel.setVisibility(View.GONE);
        tvDesc.setText(_atlas.getDescription());
        UI.setStars(stars, _atlas);
    }

    private CAtlas _atlas;

    public void setAtlas(CAtlas atlas, int last) {
        this._atlas = atlas;
        lastTime = last;
        if (_atlas.getStatus() == 1)
            setCancelRes(R.drawable.qjkjstory_txt_wdjl);
        else
            setCancelRes(R.drawable.qjkjstory_txt_ckgl);
    }
}
