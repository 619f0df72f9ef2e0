/*
 * Lists the player's messages and routes taps on them. Attaching subscribes to RecordData events
 * and requests the list. The MessageList event fills the adapter and marks each delivered message
 * as read. A tap opens the linked book when the message has a positive link id; otherwise it opens
 * MessageDetailLayer with the raw content. Detaching unsubscribes and calls redPoints(2) on
 * PlayerInfo.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.MessageAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CMessage;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

public class MessageLayer extends CustomView implements Events.Callback{

    private RecyclerView mRecyclerView;
    private MessageAdapter mAdapter;
    TextView mTvEmpty;
    TextView mTvTitle;

    public MessageLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    public void onAttached() {
        // Subscribing before the request means the reply event cannot arrive before this layer is
        // listening.
        initEvents();

        RecordData.getInstance().messageList();
    }

    @Override
    public void onDetached() {
        clearEvents();
        // This runs after the layer closes, by which point the delivered messages have already
        // been passed to readMessage.
        PlayerInfo.getInstance().redPoints(2);
    }

    @Override
    protected void initView(View v) {
        mTvEmpty = v.findViewById(R.id.txt_empty);
        mTvTitle = v.findViewById(R.id.txt_title);
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mTvEmpty.setText("暂无消息");
        // The empty label starts hidden and is shown only once a reply arrives with an empty list.
        mTvEmpty.setVisibility(View.INVISIBLE);
        mTvTitle.setText("我的消息");

        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new MessageAdapter(mContext, new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object object = mAdapter.getObject(position);
                if(object instanceof CMessage) {
                    CMessage message = (CMessage) object;
                    String content = message.getContent();
                    // A link id takes priority over content: a message with link id 5 and
                    // non-empty content opens book 5. Content is used only when the id is 0 or
                    // less.
                    if(message.getLinkId()>0){
                        UI.openBook(message.getLinkId());
                    } else if(null!=content && !content.isEmpty()){
                        Bundle bundle = new Bundle();
                        bundle.putString("data", message.getContent());
                        UI.openLayer(MessageDetailLayer.class, bundle);
                    }

                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvents(){
        RecordData.getInstance().events.on(this);
    }
    private void clearEvents(){
        RecordData.getInstance().events.off(this);
    }

    @Override
    public void onEvent(Object key, Object data) {

        if(key==RecordData.Event.MessageList){
            ArrayList<CMessage> list = (ArrayList<CMessage>) data;
            // On an empty list the adapter keeps whatever items it already had; only the label
            // changes.
            if(list.isEmpty()){
                mTvEmpty.setVisibility(View.VISIBLE);
            } else {
                mTvEmpty.setVisibility(View.INVISIBLE);
                mAdapter.setItemList(list);

                // readMessage is called once for each message in the delivered list, by its id,
                // right after the list is shown.
                for(int i=0; i<list.size(); ++i){
                    RecordData.getInstance().readMessage(list.get(i).getId());
                }
            }
        }

    }
}
