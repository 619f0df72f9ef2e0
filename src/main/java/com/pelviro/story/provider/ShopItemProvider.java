/*
 * Binds shop rows that each hold up to two CShopItem slots side by side, and a null item hides its
 * slot. Each slot's container holds the icon at child 0 and, at child 1, a group with a points
 * icon followed by a label. Items with biz type 1 show their name. Other items show their coin
 * value through CUtils.limitNum next to the icon configured under "icon_jifen". One click listener
 * serves both slots and uses the tapped view's id to open the buy dialog for the matching item.
 */
package com.pelviro.story.provider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CShopItem;
import com.pelviro.story.data.CShopRow;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;

public class ShopItemProvider implements ListAdapter.IViewProvider<CShopRow, ShopItemProvider.ItemHoder> {
    @Override
    public int layoutRes(int viewType) {
        return R.layout.qjkjstory_story_shop_item;
    }

    @Override
    public int viewType(@Nullable CShopRow itemData) {
        return 0;
    }

    @Override
    public ItemHoder onCreateView(View view, final int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder holder, @Nullable CShopRow itemData) {
        holder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder holder) {
    }

    @Override
    public void onDetached(@NonNull ItemHoder holder) {
    }

    public static class ItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ViewGroup layItem1, layItem2;
        /**
         * The row currently shown, read by onClick to pick the item.
         */
        private CShopRow data;

        private void setData(CShopRow row) {
            data = row;
            setItem(layItem1, row.getItem1());
            setItem(layItem2, row.getItem2());
        }

        /**
         * Items are read by child position, so the slot layout must keep this exact child order.
         */
        private void setItem(ViewGroup group, CShopItem item) {
            // A row with only a first item shows one slot, and the second is hidden.
            if (item == null) {
                group.setVisibility(View.GONE);
                return;
            }
            group.setVisibility(View.VISIBLE);
            ViewGroup layout = (ViewGroup) group.getChildAt(0);
            ImageView icon = (ImageView) layout.getChildAt(0);
            UI.setImgUrl(icon, item.getIcon());
            ViewGroup lay1 = (ViewGroup) layout.getChildAt(1);
            ImageView imgScore = (ImageView) lay1.getChildAt(0);
            TextView txtName = (TextView) lay1.getChildAt(1);
            // Biz type 1 hides the points icon and shows the item name. Any other type shows the
            // coin value instead.
            if (item.getBizType() == 1) {
                imgScore.setVisibility(View.GONE);
                txtName.setText(item.getName());
            } else {
                imgScore.setVisibility(View.VISIBLE);
                UI.setImgUrl(imgScore, StoryData.getInstance().getConfig("icon_jifen"));
                txtName.setText(CUtils.limitNum(item.getCoinValue()));
            }
        }

        private ItemHoder(@NonNull View view, int viewType) {
            super(view);
            layItem1 = view.findViewById(R.id.layout_item1);
            layItem2 = view.findViewById(R.id.layout_item2);
            // Both slots share this holder's listener, and onClick tells them apart by view id.
            layItem1.setOnClickListener(this);
            layItem2.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!CUtils.click(v)) {
                return;
            }
            // A click from any other view id does nothing.
            int id = v.getId();
            if (id == R.id.layout_item1) {
                UI.openBuyDialog(data.getItem1());
            } else if (id == R.id.layout_item2) {
                UI.openBuyDialog(data.getItem2());
            }
        }
    }
}
