/*
 * Binds a CImg to a scroll-picker item. The view is tagged with the image id under the R.id.img_bg
 * key, and its icon is drawn as a nine-patch from the image's rect, width and height. Null items
 * are skipped, and selection changes alter nothing.
 */
package com.pelviro.story.provider;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CImg;

public class BGItemProvider implements ScrollPickAdapter.IViewProvider<CImg> {
    @Override
    public int resLayout() {
        return R.layout.qjkjstory_story_bg_item;
    }

    @Override
    public void onBindView(@NonNull View view, @Nullable CImg image, boolean isSelected) {
        if (image == null) {
            return;
        }
        view.setTag(R.id.img_bg, image.getId());
        UI.set9PatchUrl(view, image.getIcon(), image.getRect(), image.getWidth(), image.getHeight());
    }

    @Override
    public void updateView(@NonNull View view, boolean isSelected) {

    }
}
