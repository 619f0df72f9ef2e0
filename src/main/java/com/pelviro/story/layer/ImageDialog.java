/*
 * Popup that shows an image and a close-button image, both loaded from URLs, and can play a short
 * voice tip. When it is dismissed it may open the VIP page or a book. initView reads _img, _close
 * and _voice, and MainLayer fills them through setup, setVoice and setJump before calling show().
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.pelviro.story.R;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

public class ImageDialog extends BaseDialog {

    private ImageView imgIcon;
    private ImageView imgClose;

    private String _img;
    private String _close;
    private String _voice;
    /**
     * Set only when this dialog actually started the tip, so onDismiss stops the "tip" track only
     * in that case.
     */
    private boolean voiceFlag = false;
    private int _typeId = 0;
    private long _bookId = 0;

    public ImageDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_popup);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        imgIcon = rootView.findViewById(R.id.icon);
        imgClose = rootView.findViewById(R.id.close);

        UI.setImgUrl(imgIcon, _img);
        UI.setImgUrl(imgClose, _close);

        _refresh();
    }

    private void _refresh() {
        // No tip is played when there is no URL or while the player is in rest.
        if (_voice == null || _voice.isEmpty() || PlayerInfo.getInstance().isInRest()) {
            return;
        }
        voiceFlag = true;
        // Any current playback is stopped first. The tip is tagged "tip" so that onDismiss can
        // stop just this track with stopByTag.
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().playAsync(_voice, "tip", 0);
    }

    public void setup(String img, String close) {
        _img = img;
        _close = close;
        showClose(1);
    }

    public void setVoice(String url) {
        _voice = url;
    }

    public void setJump(int type, long bookId) {
        _typeId = type;
        _bookId = bookId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (voiceFlag) {
            AudioPlayer.getInstance().stopByTag("tip");
        }
 
        // _typeId defaults to 0. Only 1, which opens the VIP page, and 2, which opens _bookId,
        // cause navigation; any other value just closes the dialog.
        if (_typeId == 1) { // VIP购买页面
            UI.openVipCode();
        } else if (_typeId == 2) { // 打开
            UI.openBook(_bookId);
        }
    }
}
