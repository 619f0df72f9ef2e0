/*
 * Shows a settings list for one book. setup reads the book id from the bundle and fills the
 * adapter with a volume item, a wake item when BookData reports light show, and a like item built
 * from that book. While attached, the layer listens to StoryData events; on a StoryMark for the
 * same book it replaces only the like item in place. Attaching also requests RecordData's message
 * list, and detaching unsubscribes and calls PlayerInfo.redPoints.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.BookData;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.CSet;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.provider.SetItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

public class StorySetLayer extends CustomView implements Events.Callback {

    TextView mTvTitle;
    private RecyclerView mRecyclerView;
    private ListAdapter<CSet, SetItemProvider.ItemHoder> mAdapter;
    /**
     * Book id taken from the setup bundle; it stays 0 when the key is absent, and onEvent compares
     * incoming ids against it.
     */
    private long _bookId = 0;

    public StorySetLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    public void onAttached() {
        initEvents();
        RecordData.getInstance().messageList();
    }

    @Override
    public void onDetached() {
        clearEvents();
        PlayerInfo.getInstance().redPoints(2);
    }

    @Override
    protected void initView(View view) {
        mTvTitle = view.findViewById(R.id.txt_title);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        //标题
        mTvTitle.setText("更多设置");
        //recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        //adapter
        mAdapter = new ListAdapter<>(new SetItemProvider());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setup(Bundle bundle) {
        _bookId = bundle.getLong("bookId", 0);
        ArrayList<CSet> list = new ArrayList<>();
        // The order added here (volume, optional wake, then like) fixes the like item's position,
        // which onEvent relies on.
        list.add(CSet.volumeSet());
        if (BookData.getInstance().isLightShow()) {
            list.add(CSet.wakeSet());
        }
        CBook cBook = StoryData.getInstance().getBook(_bookId);
        list.add(CSet.likeSet(cBook));
        mAdapter.setItemList(list);
    }

    private void initEvents() {
        StoryData.getInstance().events.on(this);
    }

    private void clearEvents() {
        StoryData.getInstance().events.off(this);
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key == StoryData.Event.StoryMark) {
            // data must be a boxed Long book id; the cast unboxes it, and StoryMark events for
            // other books are then dropped by the id check.
            long bookId = (long) data;
            if (bookId == _bookId) {
                CBook cBook = StoryData.getInstance().getBook(_bookId);
                // The like item sits at index 1 after volume, or at index 2 when the wake item was
                // added. This repeats the isLightShow check from setup, so both places must change
                // together if the list order changes.
                int index = 1;
                if (BookData.getInstance().isLightShow()) {
                    index = 2;
                }
                // 只改变like项
                mAdapter.changeItem(index, CSet.likeSet(cBook));
            }
        }
    }
}
