/*
 * Lists a book's atlas entries and shows how many are collected out of the total. setup stores the
 * book id and asks RecordData for the list, and the answer arrives as an AtlasList event. Events
 * are handled only while the layer is attached, because onAttached and onDetached subscribe and
 * unsubscribe. Each list event recounts the entries with status 1 into _hasNum. A tap stamps the
 * story id and that count onto the tapped entry and opens it with no countdown, and an AtlasGet
 * event for the same book requests the list again.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.AtlasAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CAtlas;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;
import java.util.Locale;

public class AtlasLayer extends CustomView implements Events.Callback {
    private RecyclerView recyclerView;
    private AtlasAdapter mAdapter;
    private TextView tvTotalNum, tvHasNum;

    public AtlasLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_atlas);
    }

    private void initEvents() {
        RecordData.getInstance().events.on(this);
    }

    private void clearEvents() {
        RecordData.getInstance().events.off(this);
    }

    @Override
    public void onAttached() {
        initEvents();
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    protected void initView(View v) {
        tvHasNum = v.findViewById(R.id.txt_has);
        tvTotalNum = v.findViewById(R.id.txt_total);
        recyclerView = v.findViewById(R.id.recyclerView);
        initList();
    }

    @Override
    public void setup(Bundle bundle) {
        _bookId = bundle.getLong("bookId", 0);
        RecordData.getInstance().atlasList(_bookId);
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new AtlasAdapter(mContext, new AtlasAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object object = mAdapter.getObject(position);
                if (object instanceof CAtlas) {
                    CAtlas atlas = (CAtlas) object;
                    atlas.setStoryId(_bookId);
                    // The dialog uses this count to decide whether to allow viewing other routes;
                    // it is 0 until the first non-empty list event.
                    atlas.setHasNum(_hasNum);
                    // A time of 0 means AtlasDialog registers no auto-close schedule.
                    UI.showAtlas(atlas, 0);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    private long _bookId = 0;
    private int _hasNum = 0;

    @Override
    public void onEvent(Object key, Object data) {
        if (key==RecordData.Event.AtlasList) {
            // Unchecked cast; the AtlasList payload must be an ArrayList<CAtlas>.
            ArrayList<CAtlas> list = (ArrayList<CAtlas>) data;
            // An empty list leaves the adapter, both counters and _hasNum as they were.
            if (list.isEmpty())
                return;
            mAdapter.setItemList(list);
            int has = 0;
            // For example, statuses [1, 0, 1] give has = 2 and the labels "2" and "/3".
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getStatus() == 1) {
                    has++;
                }
            }
            _hasNum = has;
            // Locale.US keeps the digits ASCII whatever the device locale.
            tvHasNum.setText(String.format(Locale.US, "%d", has));
            tvTotalNum.setText(String.format(Locale.US, "/%d", list.size()));
        }else if (key==RecordData.Event.AtlasGet) {
            CAtlas atlas = (CAtlas)data;
            // Gains for other books are ignored; a gain for this book refetches so counts and rows
            // update.
            if (atlas.getStoryId()==_bookId)
                RecordData.getInstance().atlasList(_bookId);
        }
    }
}
