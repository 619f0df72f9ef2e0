/*
 * Shows the shop: when shown, it subscribes to RecordData and PlayerInfo events, loads the score
 * icon, shows the player's score and asks RecordData for the shop list. The list comes back as a
 * ShopList event and fills a horizontal RecyclerView through ShopItemAdapter. Tapping a shop item
 * opens a BuyDialog for it. A ShopGet event makes it request the list again, and a PlayerInfo
 * event refreshes the score. Both subscriptions are dropped when the dialog is dismissed.
 */
package com.pelviro.story.layer;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelviro.story.R;
import com.pelviro.story.adapter.ShopItemAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CShopItem;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

import java.util.ArrayList;

public class ShopDialog extends BaseDialog implements Events.Callback {

    public ShopDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_shop);
    }


    private void initEvents() {
        RecordData.getInstance().events.on(this);
        PlayerInfo.getInstance().events.on(this);
    }

    private void clearEvents() {
        RecordData.getInstance().events.off(this);
        PlayerInfo.getInstance().events.off(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        initEvents();
        initPanel();
        refreshScore();

        // The request is sent after initEvents so that the ShopList reply reaches onEvent.
        RecordData.getInstance().shopList();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unsubscribing here stops a dismissed dialog from reacting to later RecordData or
        // PlayerInfo events.
        clearEvents();
    }

    private TextView   txtScore;
    private ImageView  imgScore;
    private RecyclerView recyclerView;
    @Override
    protected void initView(View v) {
        txtScore = v.findViewById(R.id.txt_score);
        imgScore = v.findViewById(R.id.icon_score);

        recyclerView = v.findViewById(R.id.recyclerView);

        initList();
    }


    private void refreshScore() {
        // Relies on initView having already assigned txtScore.
        txtScore.setText(CUtils.limitNum(PlayerInfo.getInstance().getScore()));
    }

    private void initPanel() {
        // The icon comes from the config value "icon_jifen" and is loaded into imgScore.
        String icon = StoryData.getInstance().getConfig("icon_jifen");

        // Any exception raised while building the Glide request is only printed, and the icon
        // stays unset.
        try {
            // RESOURCE caches the decoded image on disk, and SIZE_ORIGINAL loads it at its source
            // size instead of the view's size.
            Glide.with(mContext).load(icon)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                    .into(imgScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ShopItemAdapter mAdapter;

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new ShopItemAdapter(mContext, new ShopItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position may hold something other than a CShopItem; such taps are ignored.
                Object itemObject = mAdapter.getObject(position);
                if (itemObject instanceof CShopItem) {
                    CShopItem item = (CShopItem) itemObject;
                    BuyDialog dialog = new BuyDialog(mContext);
                    dialog.show();

                    dialog.setBuyItem(item);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onEvent(Object type, Object object) {
        if (type == RecordData.Event.ShopList) {
            // The event payload is taken to be a list of CShopItem.
            ArrayList<CShopItem> list = (ArrayList) object;
            // An empty reply keeps whatever items the adapter already shows.
            if (!list.isEmpty()) {
                mAdapter.setItemList(list);
            }
        } else if (type == RecordData.Event.ShopGet) {

            // Asks for the list again, and the result arrives as a ShopList event.
            RecordData.getInstance().shopList();

        } else if (type == PlayerInfo.Event.PlayerInfo) {
            refreshScore();
        }
    }


}
