/*
 * Shows a vertical list of help questions and answers whose JSON comes from a StoryData config
 * key. setup reads the key from the bundle's helpKey entry, and onAttached subscribes and requests
 * that config. On a StoryConfig event for the same key, onEvent parses the stored string and
 * replaces the adapter's list.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CHelpQA;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.provider.HelpItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

import org.json.JSONArray;

public class HelpListLayer extends CustomView implements Events.Callback{
    private RecyclerView recyclerView;
    /**
     * Config key from setup. While it is empty no request is made, so setup has to run before
     * onAttached for the list to load.
     */
    private String _key = "";
    private ListAdapter<CHelpQA, HelpItemProvider.ItemHoder> mAdapter;

    public HelpListLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_help_list);
    }

    @Override
    public void onAttached() {
        initEvents();
        if(_key.isEmpty()) return;
        StoryData.getInstance().storyConfig(_key);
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
        recyclerView = v.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter(new HelpItemProvider());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setup(Bundle bundle) {
        _key = bundle.getString("helpKey", "");
    }

    private void refreshLayer(String msg){
        // An empty config string leaves the current list in place.
        if(msg.isEmpty()) return;
        try {
            // Each array element is read as a string and mapped to CHelpQA by Gson. setItemList
            // runs only after the whole array parses, so any failure is logged and the old list
            // stays.
            JSONArray array = new JSONArray(msg);
            Gson gson = new Gson();
            ArrayList<CHelpQA> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(gson.fromJson(array.getString(i), CHelpQA.class));
            }
            mAdapter.setItemList(list);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        if(key == StoryData.Event.StoryConfig){
            // Replies for other keys are ignored. equals is called on the stored key, so a null
            // data value simply fails the test.
            if(!_key.equals(data)) return;
            refreshLayer(StoryData.getInstance().getConfig(_key));
        }
    }
}
