/*
 * Shows a scrolling help text and plays a matching voice clip, both read from StoryData config.
 * setup derives two keys from the bundle's helpKey entry: the text key, and the same key with
 * .voice appended. onAttached subscribes and requests both, and onEvent handles each reply by its
 * key. onDetached unsubscribes and stops any clip tagged helpTip.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class HelpTipLayer extends CustomView implements Events.Callback{
    private ScrollView scrollView;
    private TextView txtMsg;
    private View botView;
    private String _key = "";
    /**
     * Derived in setup; for example, a helpKey of tips yields tips.voice.
     */
    private String _voiceKey = "";

    public HelpTipLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_help_tip);
    }

    @Override
    public void onAttached() {
        initEvents();
        // An empty key skips both requests, so the bare .voice key is never requested.
        if(_key.isEmpty()) return;
        StoryData.getInstance().storyConfig(_key);
        StoryData.getInstance().storyConfig(_voiceKey);
    }

    @Override
    public void onDetached() {
        clearEvents();
        AudioPlayer.getInstance().stopByTag("helpTip");
    }

    @Override
    protected void initView(View v) {
        scrollView = v.findViewById(R.id.view_scroll);
        txtMsg = scrollView.findViewById(R.id.txt_msg);
        botView = scrollView.findViewById(R.id.lay_bot);
    }

    @Override
    public void setup(Bundle bundle) {
        _key = bundle.getString("helpKey", "");
        _voiceKey = _key + ".voice";
    }

    private void initEvents(){
        StoryData.getInstance().events.on(this);
    }

    private void clearEvents(){
        StoryData.getInstance().events.off(this);
    }

    @Override
    public void onEvent(Object key, Object data) {
        if(key == StoryData.Event.StoryConfig){
            if(_key.equals(data)){
                txtMsg.setText(StoryData.getInstance().getConfig(_key));
                // Posted to run after the current UI work, so the heights reflect the new text.
                // The bottom view is hidden when the scroll view is at least as tall as its
                // content, so it shows only when the text needs scrolling.
                txtMsg.post(new Runnable() {
                    @Override
                    public void run() {
                        View child = scrollView.getChildAt(0);
                        botView.setVisibility(scrollView.getHeight() >= child.getHeight() ? View.GONE : View.VISIBLE);
                    }
                });
            }else if(_voiceKey.equals(data)){
                String url = StoryData.getInstance().getConfig(_voiceKey);
                // An empty URL means there is no clip. Otherwise the clip plays asynchronously
                // under the helpTip tag, which onDetached stops.
                if(url.isEmpty()) return;
                AudioPlayer.getInstance().playAsync(url, "helpTip", 0);
            }
        }
    }
}
