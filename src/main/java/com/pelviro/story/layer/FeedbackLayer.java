/*
 * Shows a text panel loaded from the feedback.text config, with two buttons: one opens the voice
 * FeedbackDialog and one calls UI.openFocus. onAttached subscribes to StoryData events and
 * requests the config. The reply comes back as a StoryConfig event naming the key, and only that
 * key updates the text.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class FeedbackLayer extends CustomView implements Events.Callback {
    private TextView tvDesc;

    public FeedbackLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_feedback);
    }

    @Override
    public void onAttached() {
        initEvents();
        StoryData.getInstance().storyConfig("feedback.text");
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    private void initEvents(){
        StoryData.getInstance().events.on(this);
    }

    private void clearEvents(){
        StoryData.getInstance().events.off(this);
    }

    @Override
    protected void initView(View v) {
        tvDesc = v.findViewById(R.id.content);
    }

    @Override
    protected int[] getClicks() {
        // The two views whose clicks onClick handles: the contact button and the feedback button.
        return new int[]{R.id.kefu, R.id.fankui};
    }

    @Override
    public void onClick(View v) {
        if (!CUtils.click(v)) return;
        int id = v.getId();
        if(id == R.id.fankui){
            FeedbackDialog dialog = new FeedbackDialog(mContext);
            dialog.show();
        }else if(id == R.id.kefu){
            UI.openFocus();
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        // Reacts only to the event naming feedback.text, then reads the value from StoryData
        // rather than from the event.
        if(key == StoryData.Event.StoryConfig && data.equals("feedback.text")){
            tvDesc.setText(StoryData.getInstance().getConfig("feedback.text"));
        }
    }
}
