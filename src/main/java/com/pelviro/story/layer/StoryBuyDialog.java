/*
 * Shows a locked-chapter prompt built on TipDialog. setup reads the JSON response in the play
 * extra and fills in the title, content, description, buttons and optional voice. The cancel
 * button is relabelled for score unlock and calls storyUnlock; the confirm button opens payment if
 * isBuyAuthed passes. While shown, it listens to StoryData and closes itself on a StoryUnlock
 * event.
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;

import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

import org.json.JSONObject;

public class StoryBuyDialog extends TipDialog implements Events.Callback {


    public StoryBuyDialog(BaseActivity context) {
        super(context);
    }


    private void initEvents() {
        StoryData.getInstance().events.on(this);
    }

    private void clearEvents() {
        StoryData.getInstance().events.off(this);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        initEvents();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        clearEvents();
    }

    private long chapterId;
    private long storyId;
    private CExtra.Play playExtra;

    @Override
    protected void onClickCancel() {

        // storyId is set only in the "191003" branch, and only when a current book exists.
        // Otherwise it stays 0 and cancel does nothing.
        if (storyId > 0) {
            StoryData.getInstance().storyUnlock(storyId, chapterId, playExtra);
        }
    }

    @Override
    protected void onClickConfirm() {
        if(PlayerInfo.getInstance().isBuyAuthed(true)) {
            mContext.setCheckVip();
            UI.openPay();
        }
    }


    @Override
    protected boolean shouldLeave(BaseDialog.LeaveType leaveType) {
        // A cancel click does not close the dialog; it stays open until the StoryUnlock event
        // dismisses it.
        return leaveType != BaseDialog.LeaveType.LT_Cancel;
    }

    public void setup(CExtra.Play extra) {
        try {
            playExtra = extra;

            JSONObject ret = (JSONObject) extra.ret;
            // getString throws if "code" or "message" is missing. The catch below then skips the
            // rest of setup.
            String code = ret.getString("code");
            String message = ret.getString("message");

            showClose(1);

            setTitle("提示", "#56CEF0");


            if (code.equals("191003")) {
                JSONObject data = ret.getJSONObject("data");
                String chapterScore = data.getString("chapterScore");

                // The "#num#" placeholder is replaced by the chapter score; for example "need
                // #num#" with chapterScore "50" gives "need 50".
                setContent(message.replace("#num#", chapterScore), "#9F9F9F");

                String playerScore = data.getString("playerScore");
                setDesc(String.format("当前积分：%s", playerScore), "#CECECE");

                CBook curBook = StoryData.getInstance().getCurrentBook();
                if(curBook != null) {
                    storyId = curBook.getId();
                }

                // This chapterId is passed to storyUnlock when cancel is clicked.
                chapterId = data.getLong("chapterId");

                setButtonCancel("积分解锁");
            } else if(code.equals("193004")) {
                setContent(message, "#9F9F9F");
            }

            // The confirm label is set for every code, including codes other than the two handled
            // above.
            setButtonConfirm("开通会员");

            // isNull is true both for a missing key and for a JSON null, so the voice is set only
            // when a value is present.
            if (!ret.isNull("voice")) {
                String voice = ret.getString("voice");
                setVoice(voice);
            }

        } catch (Exception e) {
            // After a JSON failure, the dialog keeps whatever parts were already configured.
            e.printStackTrace();
        }

    }

    @Override
    public void onEvent(Object k, Object v) {
        if(k == StoryData.Event.StoryUnlock) {

            dismiss();

        }
    }
}
