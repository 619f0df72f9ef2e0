/*
 * Shows the listening-history list. Attaching subscribes to RecordData and then requests the
 * global records. The RecordGlobal event that comes back fills the adapter and sets the
 * empty-state text. Tapping a record opens its story. Detaching removes the subscription, so a
 * detached layer never receives list updates.
 */
package com.pelviro.story.layer;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.HistoryAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class HistoryLayer extends CustomView implements Events.Callback {

    private TextView mTvEmpty;
    private RecyclerView mRecyclerView;
    private HistoryAdapter mAdapter;

    public HistoryLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    public void onAttached() {
        initEvents();
        // The request is sent after the subscription in initEvents, so the RecordGlobal reply
        // cannot arrive before this layer is listening.
        RecordData.getInstance().globalRecords();
    }

    @Override
    public void onDetached() {
        // Unregisters from the RecordData events, because the listener holds this view and would
        // otherwise keep receiving events.
        clearEvents();
    }

    @Override
    protected void initView(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mTvEmpty = v.findViewById(R.id.txt_empty);
        TextView title = v.findViewById(R.id.txt_title);
        title.setText("收听历史");
        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new HistoryAdapter(mContext, new HistoryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Object item = mAdapter.getObject(position);
                // Only CRecord rows react to a tap; the story id stored in the record selects the
                // book to open.
                if(item instanceof CRecord){
                    // 打开故事
                    CRecord record = (CRecord) item;
                    UI.openBook(record.getStoryId());
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvents() {
        RecordData.getInstance().events.on(this);
    }

    private void clearEvents() {
        RecordData.getInstance().events.off(this);
    }

    @Override
    public void onEvent(Object key, Object data) {
        // Event keys are compared by identity, so only the RecordData.Event.RecordGlobal constant
        // matches; every other key is ignored.
        if (key == RecordData.Event.RecordGlobal) {
            ArrayList<CRecord> list = (ArrayList<CRecord>) data;
            mAdapter.setItemList(list);

            // An empty list shows the no-records message; a non-empty list clears the text, so the
            // message never sits over real rows.
            if (list.isEmpty()) {
                mTvEmpty.setText("暂无记录");
            } else {
                mTvEmpty.setText("");
            }
        }
    }
}
