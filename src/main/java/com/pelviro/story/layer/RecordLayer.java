/*
 * Lists save records for the current book and resumes the story from a record when it is tapped.
 * Attaching subscribes to RecordData and StoryData and, when a current book exists, requests that
 * book's local records. The RecordLocal event pads the list to a fixed number of slots and hands
 * it to the adapter.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.RecordAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

public class RecordLayer extends CustomView implements Events.Callback{

    private RecyclerView mRecyclerView;
    private RecordAdapter mAdapter;

    public RecordLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    public void onAttached() {
        initEvents();

        CBook book = StoryData.getInstance().getCurrentBook();
        // With no current book no request is made, and the list stays empty.
        if(null==book) return;
        RecordData.getInstance().localRecords(book.getId());
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    protected void initView(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        ((TextView)v.findViewById(R.id.title)).setText("存档记录");

        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RecordAdapter(mContext, new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object object = mAdapter.getObject(position);
                // Padding entries are null and fail this check, so tapping an empty slot does
                // nothing.
                if(object instanceof CRecord) {
                    CRecord record = (CRecord) object;
                    // The record supplies both the story id and the play data built by toPlayData.
                    StoryData.getInstance().playStory(record.getStoryId(), record.toPlayData());
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvents(){
        RecordData.getInstance().events.on(this);
        // onEvent reacts only to RecordLocal, so StoryData events have no effect here.
        StoryData.getInstance().events.on(this);
    }
    private void clearEvents(){
        RecordData.getInstance().events.off(this);
        StoryData.getInstance().events.off(this);
    }

    @Override
    public void onEvent(Object key, Object data) {
        if(key==RecordData.Event.RecordLocal){
            ArrayList<CRecord> list = (ArrayList<CRecord>) data;
            // Pads the list to three slots with null entries: two records become [r1, r2, null],
            // and three or more are left as they are. The list from the event is modified in
            // place.
            for(int i=list.size(); i<3; ++i) {
                list.add(null);
            }
            mAdapter.setItemList(list);
        }
    }
}
