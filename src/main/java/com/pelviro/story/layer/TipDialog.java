/*
 * Tip dialog that shows an optional title and HTML content parsed with CustomTagHandler, and can
 * play a voice clip tagged "tip" that is stopped on dismiss. The three setters only store values;
 * _refresh applies them once from initView, so they must be called before that runs.
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.CustomTagHandler;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

public class TipDialog extends BaseDialog {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvDesc;
    private String _msg;
    private String _title;
    private String _voice;
    /**
     * Set only when this dialog started its own clip, so dismissing a dialog that had no voice
     * does not stop other "tip" audio.
     */
    private boolean voiceFlag = false;

    public TipDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_tip);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvTitle = view.findViewById(R.id.title);
        tvContent = view.findViewById(R.id.content);
        tvDesc = view.findViewById(R.id.desc);
        _refresh();
    }

    private void _refresh() {
        if (_msg != null && !_msg.isEmpty()) {
            tvContent.setText(Html.fromHtml(_msg,null,new CustomTagHandler()));
        }
        if (_title != null && !_title.isEmpty()) {
            tvTitle.setText(_title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (_voice != null && !_voice.isEmpty()) {
            voiceFlag = true;
            // Anything already playing is stopped before the tip voice starts.
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playAsync(_voice, "tip", 0);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (voiceFlag) {
            AudioPlayer.getInstance().stopByTag("tip");
        }
    }

    public void setContent(String mMsg) {
        this._msg = mMsg;
    }

    public void setTipTitle(String title) {
        this._title = title;
    }

    public void setVoice(String voice) {
        this._voice = voice;
    }
}
