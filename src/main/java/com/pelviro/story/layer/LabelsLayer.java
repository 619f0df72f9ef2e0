/*
 * Story-category list. Attaching subscribes to RecordData and then requests the label list. The
 * LabelList event that comes back fills the adapter. Tapping a label opens the book list for that
 * label. The subscription lasts from attach to detach.
 */
package com.pelviro.story.layer;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.LabelAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CLabel;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor") public class LabelsLayer extends CustomView implements Events.Callback {

    private RecyclerView mRecyclerView;
    private LabelAdapter mAdapter;

    public LabelsLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override public void onAttached() {
        initEvents();
        RecordData.getInstance().labelList();
    }

    @Override public void onDetached() {
        clearEvents();
    }

    @Override protected void initView(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        TextView title = v.findViewById(R.id.txt_title);
        // The same list layout as the history screen is used here, recoloured: brown title text
        // and a beige header.
        title.setTextColor(Color.parseColor("#8A593C"));
        title.setText("故事分类");

		// The header is taken to be the title's direct parent view in that layout; its background
		// is what gets coloured.
		View header = (View)title.getParent();
		header.setBackgroundColor(Color.parseColor("#EFDFB5"));

        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new LabelAdapter(mContext, new LabelAdapter.OnItemClickListener() {

            @Override public void onItemClick(View view, int position) {
                Object item = mAdapter.getObject(position);
                if(item instanceof CLabel){
                    // 打开列表
                    CLabel label = (CLabel) item;
                    // Opens the book list with 2 as the first argument, along with the label's id
                    // and its name for display.
                    UI.openBookList(2, label.getId(), label.getName());
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvents() {
        // Subscribing before labelList is requested in onAttached makes sure the LabelList reply
        // is caught.
        RecordData.getInstance().events.on(this);
    }

    private void clearEvents() {
        RecordData.getInstance().events.off(this);
    }

    @Override public void onEvent(Object key, Object data) {
        // Only LabelList is handled. Unlike the history screen, nothing sets an empty-state
        // message here, so an empty result just shows no rows.
        if(key == RecordData.Event.LabelList){
            ArrayList<CLabel> list = (ArrayList<CLabel>) data;
            mAdapter.setItemList(list);
        }
    }
}
