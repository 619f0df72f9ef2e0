/*
 * Binds avatar choices for a ScrollPickAdapter picker. Each CHead shows its name and image. The
 * selected item is drawn full size with a bold, differently coloured name, while the others shrink
 * to 80%. onBindView sets both the content and the selection style, and updateView restyles an
 * already bound view when only the selection changes.
 */
package com.pelviro.story.provider;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CHead;

/**
 * 头像item 提供者
 */
public class HeadItemProvider implements ScrollPickAdapter.IViewProvider<CHead> {

    @Override
    public int resLayout() {
        return R.layout.qjkjstory_story_head_item;
    }

    @Override
    public void onBindView(@NonNull View view, @Nullable CHead head, boolean isSelected) {
        if (head == null)
            return;
        TextView tvName = view.findViewById(R.id.txt_title);
        tvName.setText(head.getHeadImgName());
        // The view's tag holds the image URL, so the URL travels with the view.
        view.setTag(head.getHeadImgUrl());
        // A failure while loading the head image is printed and skipped, so the name and the
        // selection styling still apply.
        try {
            ImageView imgIcon = view.findViewById(R.id.img_icon);
            UI.setHeadView(imgIcon, head.getHeadImgUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setScaleX(isSelected ? 1.f : 0.8f);
        view.setScaleY(isSelected ? 1.f : 0.8f);
        tvName.setTextColor(Color.parseColor(isSelected ? "#D76C32" : "#9E8A70"));
        tvName.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void updateView(@NonNull View view, boolean isSelected) {
        view.setScaleX(isSelected ? 1.f : 0.8f);
        view.setScaleY(isSelected ? 1.f : 0.8f);
        TextView tvName = view.findViewById(R.id.txt_title);
        // Scaling happens before this check, so a view with no title still shrinks or grows.
        if (tvName == null)
            return;
        tvName.setTextColor(Color.parseColor(isSelected ? "#D76C32" : "#9E8A70"));
        tvName.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

}
