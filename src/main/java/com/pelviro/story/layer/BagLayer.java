/*
 * Shows one book's bag items in a list, with a message when the list is empty. setup only stores
 * the book id, and onAttached uses it to subscribe to PlayData events, set the title from the
 * book's property name and request the bag list, so setup must run before attach. A BagList event
 * replaces the adapter's items and toggles the empty message.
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
import com.pelviro.story.data.CBag;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.provider.BagItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

public class BagLayer extends CustomView implements Events.Callback {
    private RecyclerView recyclerView;
    private ListAdapter<CBag, BagItemProvider.ItemHoder> mAdapter;
    private TextView txtTitle, txtEmpty;
    private long _bookId;

    public BagLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    public void onAttached() {
        initEvents();
        CBook book = StoryData.getInstance().getBook(_bookId);
        // With an unknown book the layer stays subscribed but requests nothing; onDetached still
        // unsubscribes.
        if (book == null)
            return;
        txtTitle.setText(book.getPropertyName());
        PlayData.getInstance().getBagList(_bookId);
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    protected void initView(View v) {
        txtTitle = v.findViewById(R.id.txt_title);
        txtEmpty = v.findViewById(R.id.txt_empty);
        txtEmpty.setText("互动后会有新的发现哦");
        recyclerView = v.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter<>(new BagItemProvider());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setup(Bundle bundle) {
        // Defaults to 0 when the bundle lacks "bookId", which finds a book only if one has id 0.
        _bookId = bundle.getLong("bookId", 0);
    }

    private void initEvents() {
        PlayData.getInstance().events.on(this);
    }

    private void clearEvents() {
        PlayData.getInstance().events.off(this);
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key==PlayData.Event.BagList) {
            // Unchecked cast; the BagList payload must be an ArrayList<CBag>, and it replaces
            // rather than appends.
            mAdapter.setItemList((ArrayList<CBag>) data);
            // The empty message is shown only when the replaced list holds zero items.
            txtEmpty.setVisibility(mAdapter.getItemCount()==0?View.VISIBLE:View.GONE);
        }
    }
}
