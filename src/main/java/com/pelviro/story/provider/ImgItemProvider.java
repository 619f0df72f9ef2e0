/*
 * Binds banner images for a ScrollPickAdapter: each CImg loads its icon URL into the item's image
 * view, and selection changes nothing on screen.
 */
package com.pelviro.story.provider;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CImg;

/**
 * 图片item 提供者
 *
 */
public class ImgItemProvider implements ScrollPickAdapter.IViewProvider<CImg> {

    @Override
    public int resLayout() {
        return R.layout.qjkjstory_story_img_item;
    }

    @Override
    public void onBindView(@NonNull View view, @Nullable CImg image, boolean isSelected) {
        if (image == null)
            return;
        // The image id is stored as a keyed tag under the image view's id, tying the view to the
        // item it shows.
        view.setTag(R.id.img_icon, image.getId());
        ImageView img = view.findViewById(R.id.img_icon);
        UI.setImgUrl(img, image.getIcon());
    }

    @Override
    public void updateView(@NonNull View view, boolean isSelected) {

    }

}
