/*
 * Supplies one layout and one view type for CBag rows in a ListAdapter. The holder finds its views
 * once at creation, and setData fills title, remark, value and icon from the bag item. Attach and
 * detach need no work.
 */
package com.pelviro.story.provider;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CBag;

import java.util.Locale;

public class BagItemProvider implements ListAdapter.IViewProvider<CBag, BagItemProvider.ItemHoder> {
    @Override
    public int layoutRes(int viewType) {
        return R.layout.qjkjstory_story_bag_item;
    }

    @Override
    public int viewType(@Nullable CBag itemData) {
        // Every item uses type 0, so layoutRes ignores its argument.
        return 0;
    }

    @Override
    public ItemHoder onCreateView(View view, int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder viewHolder, @Nullable CBag itemData) {
        viewHolder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder viewHolder) {

    }

    @Override
    public void onDetached(@NonNull ItemHoder viewHolder) {

    }

    public static class ItemHoder extends RecyclerView.ViewHolder {
        private CBag data;
        private TextView txtTitle;
        private TextView txtName;
        private TextView txtDesc;
        private ImageView imgIcon;

        /**
         * Keeps the item in data and overwrites every shown field, so a recycled holder shows
         * nothing from its previous item.
         */
        private void setData(CBag d) {
            data = d;
            txtTitle.setText(data.getPropertyName());
            txtDesc.setText(data.getPropertyRemark());
            int val = data.getPropertyValue();
            // Formatting with Locale.US keeps the digits ASCII whatever the device locale, and
            // there is no grouping, e.g. 1200 shows as "1200".
            txtName.setText(String.format(Locale.US, "%d", val));
            UI.setImgUrl(imgIcon, data.getPropertyIcon());
        }

        private ItemHoder(@NonNull View itemView, int viewType) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtName = itemView.findViewById(R.id.txt_name);
            txtDesc = itemView.findViewById(R.id.txt_desc);
            imgIcon = itemView.findViewById(R.id.img_icon);
        }
    }
}
