/*
 * Dialog that shows the message from a JSON response passed in the setup bundle and offers three
 * actions. Cancel asks StoryData to unlock a chapter with play details saved from the bundle.
 * Confirm opens the VIP code page when PlayerInfo allows it. Close emits CloseBuy, which this
 * layer itself hears and answers by closing. While attached, swipe-back is disabled and an
 * optional voice tip plays under "buyTip"; detaching restores swipe-back, hides the buy UI and
 * stops the tip if one started.
 */
package com.pelviro.story.layer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.StoryReceiver;
import com.pelviro.story.StoryService;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import org.json.JSONObject;

public class StoryBuyLayer extends CustomView implements Events.Callback {

    private TextView tvTitle, tvContent, tvDesc;

    /**
     * Play details copied from the bundle in setup, later used to build the CExtra.Play passed to
     * storyUnlock.
     */
    private String sceneMark;
    private int jumpType, voicePoint, voiceSeek;
    private long plotId, chapterId, storyId;
    /**
     * Set only when setVoice actually starts a tip, so detaching stops "buyTip" audio only in that
     * case.
     */
    private boolean voiceFlag = false;
    private String voiceUrl;
    private JSONObject ret;

    public StoryBuyLayer(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_buy);
    }

    private void initEvents(){
        Events.getInstance().on(this);
    }

    private void clearEvents(){
        Events.getInstance().off(this);
    }

    @Override
    protected void initView(View convertView) {
        super.initView(convertView);
        tvTitle = convertView.findViewById(R.id.title);
        tvContent = convertView.findViewById(R.id.content);
        tvDesc = convertView.findViewById(R.id.desc);
        tvTitle.setText("提示");
        tvTitle.setTextColor(Color.parseColor("#56CEF0"));
        tvTitle.setVisibility(View.VISIBLE);
        TextView btnConfirm = convertView.findViewById(R.id.btn_confirm);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText("开通会员");
        convertView.findViewById(R.id.close).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttached() {
        initEvents();
        mContext.setSwipeBackEnable(false);
    }

    @Override
    public void onDetached() {
        mContext.setSwipeBackEnable(true);
        UI.hideStoryBuy();
        clearEvents();
        if(voiceFlag){
            AudioPlayer.getInstance().stopByTag("buyTip");
        }
    }

    private void setVoice(String url) {
        // A null or empty url is ignored, leaving voiceFlag false.
        if(url == null || url.isEmpty()) return;
        voiceFlag = true;
        // The story service is sent its pause action before the tip starts playing.
        StoryService.startStoryService(mContext, StoryReceiver.ACTION_NOTIFICATION_PAUSE);
        AudioPlayer.getInstance().playAsync(url, "buyTip", 0);
    }

    @Override
    public void setup(Bundle data){
        // A missing JSON field or unparsable "ret" throws into the catch below, which only prints
        // the trace, so any steps after the failing one are skipped.
        try{
            sceneMark = data.getString("sceneMark");
            jumpType = data.getInt("jumpType");
            plotId = data.getLong("plotId");
            voicePoint = data.getInt("voicePoint");
            voiceUrl = data.getString("voiceUrl");
            voiceSeek = data.getInt("seek");
            // The "ret" string must parse as a JSON object with string fields code and message.
            ret = new JSONObject(data.getString("ret"));

            storyId = data.getLong("storyId");

            JSONObject obj = ret;
            String code = obj.getString("code");
            String message = obj.getString("message");
            // For this code every #num# in the message is replaced by chapterScore, and chapterId
            // is read for the unlock. For example, "need #num#" with chapterScore "30" becomes
            // "need 30", and the description shows playerScore.
            if(code.equals("191003")){
                JSONObject dataObj = obj.getJSONObject("data");
                String coin = dataObj.getString("chapterScore");
                tvContent.setText(message.replace("#num#", coin));
                tvContent.setTextColor(Color.parseColor("#9F9F9F"));
                String my = dataObj.getString("playerScore");
                tvDesc.setText(String.format("当前积分：%s", my));
                tvDesc.setTextColor(Color.parseColor("#CECECE"));
                chapterId = dataObj.getLong("chapterId");
            }else if(code.equals("193004")){
                tvContent.setText(message);
                tvContent.setTextColor(Color.parseColor("#9F9F9F"));
            }

            // isNull is true both for a missing key and an explicit JSON null, so only a present
            // value reaches setVoice.
            if(!ret.isNull("voice")){
                String url = ret.getString("voice");
                setVoice(url);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected int[] getClicks(){
        return new int[]{R.id.btn_cancel, R.id.btn_confirm, R.id.close};
    }

    @Override
    public void onClick(View v) {
        if(!CUtils.click(v)) return;
        int id = v.getId();
        if (id == R.id.btn_cancel){
            // Nothing happens when storyId is 0 or missing; chapterId stays 0 unless the first
            // code branch set it.
            if(storyId > 0) {
                CExtra.Play play = new CExtra.Play(voicePoint, sceneMark, jumpType, plotId);
                play.noRoute = 1;
                StoryData.getInstance().storyUnlock(storyId, chapterId, play);
            }
        }else if(id == R.id.btn_confirm){
            // isBuyAuthed(true) gates the VIP page; when it returns false the dialog stays open.
            if(PlayerInfo.getInstance().isBuyAuthed(true)) {
                UI.openVipCode();
                mContext.backClose();
            }
        }else if(id == R.id.close){
            UI.storyAction(StoryReceiver.ACTION_NOTIFICATION_CANCEL);
            // Closing goes through the event bus rather than calling backClose directly; onEvent
            // below receives CloseBuy and closes this layer.
            Events.getInstance().emit(Events.Event.CloseBuy, "1");
        }
    }

    public void onEvent(Object event, Object extra) {
        if (event == Events.Event.CloseBuy) {
            mContext.backClose();
        }
    }
}
