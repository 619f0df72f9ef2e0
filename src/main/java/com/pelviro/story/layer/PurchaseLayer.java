/*
 * Loads the purchase list on attach through RecordData and shows it once a non-empty PurchaseList
 * event arrives. selectIdx carries the tapped position from the grid tap to the later Alipay or
 * WeChat button press, and createOrder reads the item back from the adapter at that position. The
 * pay panel also works as its own dismiss area: tapping layout_pay hides it without placing an
 * order.
 */
package com.pelviro.story.layer;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.BuildConfig;
import com.pelviro.story.R;
import com.pelviro.story.adapter.PurchaseAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CPurchase;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

/**
 * Two-column grid of purchase items. With app code "story_xtc" a tap orders at once; with other
 * codes it opens the pay panel, and the order waits for a channel choice.
 */
public class PurchaseLayer extends CustomView implements Events.Callback{

    private RecyclerView recyclerView;
    private PurchaseAdapter mAdapter;

    private View payView;
    /**
     * -1 means no item has been chosen, and createOrder returns without ordering in that state.
     * Only selectItem sets it, so it keeps the last tapped position after the panel is hidden.
     */
    private int selectIdx = -1;

    public PurchaseLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_purchase_layer);
    }

    private void initEvents(){
        RecordData.getInstance().events.on(this);
    }
    private void clearEvents(){
        RecordData.getInstance().events.off(this);
    }

    @Override
    public void onAttached() {
        initEvents();

        RecordData.getInstance().purchaseList();
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    protected void initView(View v) {
        recyclerView = v.findViewById(R.id.recyclerView);

        payView = v.findViewById(R.id.layout_pay);

        initList();
    }

    private void selectItem(int position){
        // Selecting only stores the position and shows the panel; no order is placed until a
        // channel button is pressed.
        selectIdx = position;
        payView.setVisibility(View.VISIBLE);
    }

    private void initList() {
        // Two columns, vertical scrolling, not reversed.
        GridLayoutManager girdLayoutManager = new GridLayoutManager(mContext,2,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(girdLayoutManager);
        mAdapter = new PurchaseAdapter(mContext, new PurchaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object object = mAdapter.getObject(position);
                if(object instanceof CPurchase) {
                    CPurchase record = (CPurchase) object;
                    if(BuildConfig.APP_CODE.equals("story_xtc")){
                        // This path sends the item id together with its coupon id and never
                        // touches the pay panel or selectIdx.
                        PlayerInfo.getInstance().createBBKOrder(record.getId(), record.getCouponId());
                    } else {
                        selectItem(position);
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.layout_pay, R.id.btn_zfb, R.id.btn_wx};
    }

    private void createOrder(int payChannel){
        // Covers a channel button press that arrives before any item was tapped.
        if(selectIdx<0) return;
        Object object = mAdapter.getObject(selectIdx);
        if(object instanceof CPurchase) {
            CPurchase record = (CPurchase) object;
            // App code "story_xm" goes through createXMOrder and every other code through createOrder.
            // The channel is 1 for the Alipay button and 2 for the WeChat button.
            if(BuildConfig.APP_CODE.equals("story_xm")) {
                PlayerInfo.getInstance().createXMOrder(record.getId(), payChannel);
            } else {
                PlayerInfo.getInstance().createOrder(record.getId(), payChannel);
            }
            // The panel is hidden only when the stored position still resolves to a CPurchase;
            // otherwise it stays open.
            payView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View vs) {
        int id = vs.getId();
        // The dismiss tap is handled before CUtils.click, so closing the panel does not go through
        // that check.
        if(id==R.id.layout_pay) {
            payView.setVisibility(View.GONE);
            return;
        }
        if(!CUtils.click(vs)) return;

        if(id==R.id.btn_zfb) {  //支付宝支付
            createOrder(1);
        } else  if(id==R.id.btn_wx) {  //微信支付
            createOrder(2);
        }
    }

    @Override
    public void onEvent(Object key, Object data) {

        if(key==RecordData.Event.PurchaseList){
            ArrayList<CPurchase> list = (ArrayList<CPurchase>) data;
            // An empty list leaves the current grid items as they were.
            if(!list.isEmpty()){
                mAdapter.setItemList(list);
            }
        }
    }
}
