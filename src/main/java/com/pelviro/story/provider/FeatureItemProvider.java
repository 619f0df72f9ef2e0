/*
 * Supplies ListAdapter with tiles for a feature grid. Each CFunc is bound to an icon, a red-dot
 * marker, a title and side margins set by item parity. A tap on the icon opens the screen chosen
 * by the CFunc id. Every item uses view type 0 and one layout, so the holder always looks up the
 * same three views, and the attach and detach hooks do nothing.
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
import com.pelviro.story.data.CFunc;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.layer.ExchangeLayer;
import com.pelviro.story.layer.FeedbackLayer;
import com.pelviro.story.layer.HistoryLayer;
import com.pelviro.story.layer.MessageLayer;
import com.pelviro.story.layer.SettingLayer;
import com.pelviro.story.manager.CUtils;

/**
 * 功能界面item 提供者
 *
 */
public class FeatureItemProvider implements ListAdapter.IViewProvider<CFunc, FeatureItemProvider.ItemHoder> {

    @Override
    public int layoutRes(int viewType) {
        return R.layout.qjkjstory_story_feature_item;
    }

    @Override
    public int viewType(@Nullable CFunc itemData) {
        // Every item is type 0, so a null item needs no separate case here.
        return 0;
    }

    @Override
    public ItemHoder onCreateView(View view, int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder holder, @Nullable CFunc itemData) {
        holder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder holder) {
    }

    @Override
    public void onDetached(@NonNull ItemHoder holder) {
    }

    //ITEM 界面
    public static class ItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgRed;
        private ImageView imgBg;
        private TextView txtTitle;
        /**
         * Set by setData and read by both checkMargin and onClick, so setData must assign it
         * before calling checkMargin.
         */
        private CFunc data;

        /**
         * Orders a view's horizontal margins by item parity. The condition parses as (left > right
         * and idx odd) or (left < right and idx even), so afterwards odd-idx items have left <=
         * right and even-idx items have left >= right. Example: idx 3 with left 24 and right 8
         * swaps to left 8 and right 24, while idx 4 with the same margins is left alone. Equal
         * margins never swap.
         */
        private void checkMargin(View v) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            //左边大于右边，且递增为奇数
            //左边小于右边，且递增为偶数
            if (p.leftMargin > p.rightMargin && (data.getIdx() & 1) == 1 || p.leftMargin < p.rightMargin && (data.getIdx() & 1) == 0) {
                int tmp = p.leftMargin;//交换
                p.leftMargin = p.rightMargin;
                p.rightMargin = tmp;
                // The params object is changed in place, and setting it back makes the view lay
                // out again with the new margins.
                v.setLayoutParams(p);
            }
        }

        private void setData(CFunc d) {
            data = d;
            imgBg.setImageResource(data.getResId());
            // INVISIBLE rather than GONE keeps the dot's space, so the tile does not shift when
            // the dot toggles.
            imgRed.setVisibility(data.isRed() ? View.VISIBLE : View.INVISIBLE);
            txtTitle.setText(data.getName());
            //检查左右边距
            checkMargin(imgBg);
            checkMargin(txtTitle);
        }

        private ItemHoder(@NonNull View view, int viewType) {
            super(view);
            switch (viewType) {
                //其他 绑定点击事件
                default:
                    txtTitle = view.findViewById(R.id.txt_title);
                    imgBg = view.findViewById(R.id.img_bg);
                    imgRed = view.findViewById(R.id.img_red);
                    // Only the background image takes clicks; the title and the dot do not.
                    imgBg.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Returns early when CUtils.click rejects this click.
            if (!CUtils.click(v))
                return;
            switch (data.getId()) {
                case 1:
                    UI.openLayer(HistoryLayer.class, null);
                    break;
                case 2:
                    // Ids 2, 4 and 5 first require PlayerInfo.isUseAuthed(true), and nothing opens
                    // when it is false. Ids outside 1 to 7 do nothing.
                    if (!PlayerInfo.getInstance().isUseAuthed(true))
                        return;
                    UI.openLayer(FeedbackLayer.class, null);
                    break;
                case 3:
                    UI.openLayer(MessageLayer.class, null);
                    break;
                case 4:
                    if (!PlayerInfo.getInstance().isUseAuthed(true))
                        return;
                    UI.openFocus();
                    break;
                case 5:
                    if (!PlayerInfo.getInstance().isUseAuthed(true))
                        return;
                    UI.openLayer(ExchangeLayer.class, null);
                    break;
                case 6:
                    UI.openLayer(SettingLayer.class, null);
                    break;
                case 7:
                    UI.openHelpList("help.app");
                    break;
            }
        }
    }
}
