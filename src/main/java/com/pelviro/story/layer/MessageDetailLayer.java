/*
 * Shows one message's detail as a vertical list built from a JSON string in the bundle, and plays
 * the message's voice clip while the layer is open. The constructor inflates the shared list
 * layout. initView wires the RecyclerView and adapter, and setup then fills that adapter, so setup
 * relies on initView having run first. Playback is tagged "messageTip" so that onDetached stops
 * only that clip.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.MessageDetailAdapter;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailLayer extends CustomView {

    private RecyclerView mRecyclerView;
    private MessageDetailAdapter mAdapter;

    public MessageDetailLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    protected void initView(View v) {
        ((TextView)v.findViewById(R.id.txt_title)).setText("消息详情");
        mRecyclerView = v.findViewById(R.id.recyclerView);

        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new MessageDetailAdapter(mContext, null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setup(Bundle bundle) {
        // The "data" string is the message content that MessageLayer puts in the bundle. A missing
        // or malformed value throws inside the try and leaves the list empty.
        String data = bundle.getString("data");
        try{
            JSONObject json = new JSONObject(data);
            // Each entry pairs a kind with a value: "text" with the message text, then "img" with
            // each image entry in array order, so the text always comes first.
            ArrayList<Pair> list = new ArrayList<>();
            if(!json.isNull("text")) {
                String txt = json.getString("text");
                // An empty text string adds no row, so a message with only images starts with its
                // first image.
                if (!txt.isEmpty()) list.add(new Pair<>("text", txt));
            }
            if(!json.isNull("imgList")){
                JSONArray imgs = json.getJSONArray("imgList");
                for(int i=0; i<imgs.length(); ++i){
                    list.add(new Pair<>("img", imgs.getString(i)));
                }
            }

            mAdapter.setItemList(list);

            if(!json.isNull("voice")){
                // Any clip already playing is stopped first, so the message voice never overlaps
                // an earlier clip.
                AudioPlayer.getInstance().stop();
                AudioPlayer.getInstance().playAsync(json.getString("voice"),"messageTip",0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        AudioPlayer.getInstance().stopByTag("messageTip");
    }
}
