/*
 * Shows a two-column grid of feature tiles under a fixed title. Each tile is a CFunc item with an
 * id from 1 to 7, and events update the tiles in place. initView fills the grid with six tiles
 * whose idx equals their list position. onAttached subscribes to PlayerInfo events and asks
 * StoryData for the module list, and onDetached unsubscribes. A RedPoint event rebuilds the tile
 * at position 2 to refresh its red mark. A ModuleList reply holding a "conversion" code inserts
 * the exchange tile ahead of the last two tiles.
 */
package com.pelviro.story.layer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CFunc;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.provider.FeatureItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureLayer extends CustomView implements Events.Callback{
    private RecyclerView recyclerView;
    /**
     * Holds the tiles in display order. onEvent addresses tiles by position, so the positions set
     * in initView must hold.
     */
    private ListAdapter<CFunc, FeatureItemProvider.ItemHoder> mAdapter;

    public FeatureLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_list_layer);
    }

    @Override
    public void onAttached() {
        initEvents();
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    private void initEvents(){
        PlayerInfo.getInstance().events.on(this);
        // The module list reply arrives later through onEvent, and that is where the exchange tile
        // may be added.
        StoryData.getInstance().getModuleList();
    }

    private void clearEvents(){
        PlayerInfo.getInstance().events.off(this);
    }

    private void addHistory(ArrayList<CFunc> list){
        CFunc item = new CFunc();
        item.setId(1);
        item.setName("收听历史");
        item.setResId(R.drawable.qjkjstory_shape_feature_purple);
        // idx is taken before the add, so it equals the item's position: the first tile gets 0,
        // the second 1.
        item.setIdx(list.size());
        list.add(item);
    }

    private void addFeedback(ArrayList<CFunc> list){
        CFunc item = new CFunc();
        item.setId(2);
        item.setName("意见反馈");
        item.setResId(R.drawable.qjkjstory_shape_feature_indigo);
        item.setIdx(list.size());
        list.add(item);
    }

    /**
     * Built from a given position rather than appended, so onEvent can rebuild the tile in place.
     * The red flag is set when checkRedPoint(2) returns any nonzero value.
     */
    private CFunc messageItem(int idx){
        CFunc item = new CFunc();
        item.setId(3);
        item.setName("我的消息");
        item.setResId(R.drawable.qjkjstory_shape_feature_blue);
        item.setRed(PlayerInfo.getInstance().checkRedPoint(2) != 0);
        item.setIdx(idx);
        return item;
    }

    private void addContact(ArrayList<CFunc> list){
        CFunc item = new CFunc();
        item.setId(4);
        item.setName("联系客服");
        item.setResId(R.drawable.qjkjstory_shape_feature_sky);
        item.setIdx(list.size());
        list.add(item);
    }
    /**
     * Not part of the initial grid; only onEvent creates it, once the module list names the
     * conversion code.
     */
    private CFunc exchangeItem(int idx){
        CFunc item = new CFunc();
        item.setId(5);
        item.setName("礼包兑换");
        item.setResId(R.drawable.qjkjstory_shape_feature_orange);
        item.setIdx(idx);
        return item;
    }

    private CFunc settingItem(int idx){
        CFunc item = new CFunc();
        item.setId(6);
        item.setName("更多设置");
        item.setResId(R.drawable.qjkjstory_shape_feature_gray);
        item.setIdx(idx);
        return item;
    }

    private CFunc helpItem(int idx){
        CFunc item = new CFunc();
        item.setId(7);
        item.setName("帮助说明");
        item.setResId(R.drawable.qjkjstory_shape_feature_gray1);
        item.setIdx(idx);
        return item;
    }

    @Override
    protected void initView(View v) {
        TextView txtTitle = v.findViewById(R.id.txt_title);
        txtTitle.setText("功能");
        txtTitle.setTextColor(Color.parseColor("#8A593C"));
        ((View)txtTitle.getParent()).setBackgroundColor(Color.parseColor("#EFDFB5"));
        recyclerView = v.findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter(new FeatureItemProvider());
        recyclerView.setAdapter(mAdapter);
        // The call order fixes the positions: history 0, feedback 1, message 2, contact 3, setting
        // 4, help 5.
        ArrayList<CFunc> list = new ArrayList<>();
        addHistory(list);
        addFeedback(list);
        list.add(messageItem(list.size()));
        addContact(list);
        list.add(settingItem(list.size()));
        list.add(helpItem(list.size()));
        mAdapter.setItemList(list);
    }

    @Override
    public void onEvent(Object key, Object data) {
        if(key == PlayerInfo.Event.RedPoint){
            // Position 2 is the message tile because of the order in initView. Rebuilding it
            // rereads the red point state.
            mAdapter.changeItem(2, messageItem(2));
        }else if(key == RecordData.Event.ModuleList){
            //打开持有礼包模块时
            try{
                JSONObject msg = (JSONObject) data;
                // Expects a JSON object whose "data" array holds objects with a "code" string. A
                // cast or missing key lands in the catch and leaves the grid unchanged.
                JSONArray array = msg.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    if("conversion".equals(obj.getString("code"))){
                        //拥有兑换功能
                        int pos = mAdapter.getItemCount() - 2;
                        mAdapter.addItem(exchangeItem(pos),pos);
                        // The shifted tiles are rebuilt so their idx matches their new positions.
                        mAdapter.changeItem(pos + 1, settingItem(pos + 1));
                        mAdapter.changeItem(pos + 2, helpItem(pos + 2));
                        // Returns after the first match, so one module list adds at most one
                        // exchange tile.
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
