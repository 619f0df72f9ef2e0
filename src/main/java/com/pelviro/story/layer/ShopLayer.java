/*
 * Shop screen showing the player's score with a config icon, above a list of shop rows. On attach
 * it subscribes to RecordData and PlayerInfo, draws the icon and score, then asks RecordData for
 * the shop list. The answer comes back as a ShopList event carrying the rows. A ShopGet event
 * requests the list again and a PlayerInfo event redraws the score, so both stay current while the
 * layer is attached.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CShopRow;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.provider.ShopItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

public class ShopLayer extends CustomView implements Events.Callback {

    private TextView txtScore;
    private ImageView imgScore;
    private RecyclerView recyclerView;
    private ListAdapter<CShopRow, ShopItemProvider.ItemHoder> mAdapter;

    public ShopLayer(BaseActivity context){
        super(context, R.layout.qjkjstory_story_shop);
    }

    private void initEvents(){
        RecordData.getInstance().events.on(this);
        PlayerInfo.getInstance().events.on(this);
    }

    private void clearEvents(){
        RecordData.getInstance().events.off(this);
        PlayerInfo.getInstance().events.off(this);
    }

    @Override
    public void onAttached() {
        // Subscribing comes before the shopList request, so a reply emitted during that request
        // can still reach this layer.
        initEvents();
        initPanel();
        refreshScore();
        RecordData.getInstance().shopList();
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    protected void initView(View view) {
        txtScore = view.findViewById(R.id.txt_score);
        imgScore = view.findViewById(R.id.img_score);
        recyclerView = view.findViewById(R.id.recyclerView);
        // mAdapter is created only here, and onEvent uses it for every list update.
        initList();
    }

    private void refreshScore(){
        String num = CUtils.limitNum(PlayerInfo.getInstance().getScore());
        txtScore.setText(num);
    }

    private void initPanel(){
        UI.setImgUrl(imgScore, StoryData.getInstance().getConfig("icon_jifen"));
    }

    private void initList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter<>(new ShopItemProvider());
        recyclerView.setAdapter(mAdapter);
    }

    @SuppressWarnings("unchecked")
    public void onEvent(Object event, Object extra) {
        if (event == RecordData.Event.ShopList) {
            // The extra is an unchecked cast, so the ShopList emitter must send an ArrayList of
            // CShopRow.
            ArrayList<CShopRow> list = (ArrayList<CShopRow>) extra;
            // An empty result clears the adapter instead of setting an empty list.
            if(!list.isEmpty()){
                mAdapter.setItemList(list);
            } else{
                mAdapter.clear();
            }
        } else if (event == RecordData.Event.ShopGet) {
            // After a ShopGet the list is fetched again, and the fresh rows arrive through the
            // ShopList branch above.
            RecordData.getInstance().shopList();
        } else if (event == PlayerInfo.Event.PlayerInfo) {
            refreshScore();
        }
    }
}
