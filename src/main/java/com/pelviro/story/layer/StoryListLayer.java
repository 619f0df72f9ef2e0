/*
 * Shows the stories for one label, chosen by the typeId and labelId in the setup bundle. setup
 * colours the title bar and picks the empty text. Attach subscribes to StoryData and requests that
 * label's list, and the StoryListSub reply fills the adapter. Replies are matched on both type and
 * label, so lists meant for other instances of this layer are ignored.
 */
package com.pelviro.story.layer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CMainRow;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.provider.MainItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class StoryListLayer extends CustomView implements Events.Callback {

    TextView mTvTitle;
    TextView mTvEmpty;
    private RecyclerView mRecyclerView;
    private ListAdapter<CMainRow, MainItemProvider.MainItemHoder> mAdapter;

    private long _labelId;   //标签id
    private int _typeId;      //标签类型

    public StoryListLayer(BaseActivity context){
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    public void onAttached() {
        initEvents();
        StoryData.getInstance().storyListSub(_typeId, _labelId);
    }

    @Override
    public void setup(Bundle data) {
        // Both ids default to 0, and onAttached requests the list with whatever ids setup stored
        // here.
        _labelId = data.getLong("labelId", 0);
        _typeId = data.getInt("typeId", 0);
        // Type 1 keeps these two fixed colours and its own empty text; other types take the dark
        // colour from StoryData for the label and use a pale title colour.
        String lightCol = "#D58562", darkCol="#523B30";
        if(_typeId == 1){
            mTvEmpty.setText("暂无收藏");
        }else{
            mTvEmpty.setText("暂无故事");
            darkCol = StoryData.getInstance().getColor(_typeId, _labelId);
            lightCol = "#FFF9D5";
        }
        mTvTitle.setText(data.getString("title"));
        mTvTitle.setTextColor(Color.parseColor(lightCol));
        ((View)mTvTitle.getParent()).setBackgroundColor(Color.parseColor(darkCol));
        // The empty text starts hidden and is shown only once a matching reply arrives empty.
        mTvEmpty.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    protected void initView(View rootView) {
        mTvEmpty = rootView.findViewById(R.id.txt_empty);
        mTvTitle = rootView.findViewById(R.id.txt_title);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        initList();
    }

    private void initList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter<>(new MainItemProvider());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvents() {
        StoryData.getInstance().events.on(this);
    }

    private void clearEvents(){
        StoryData.getInstance().events.off(this);
    }

    @SuppressWarnings("unchecked")
    public void onEvent(Object event, Object data) {
        if (event == StoryData.Event.StoryListSub) {
            CExtra.SubList subList = (CExtra.SubList) data;
            // A reply for a different type or label, for example typeId 2 when this layer shows
            // type 1, returns without touching the list.
            if(subList.typeId != _typeId || subList.labelId != _labelId) return;
            mAdapter.setItemList(subList.list);
            // Visibility follows each new list, so a refresh from empty to filled hides the text
            // again.
            if(subList.list.isEmpty()){
                mTvEmpty.setVisibility(View.VISIBLE);
            }else{
                mTvEmpty.setVisibility(View.INVISIBLE);
            }
        }
    }
}
