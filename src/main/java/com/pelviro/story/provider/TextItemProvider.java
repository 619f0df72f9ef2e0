/*
 * View provider for plain text rows in a ScrollPickAdapter. onBindView sets the title text and the
 * tag, then styles the row. updateView alone restyles the row when the selection changes.
 */
package com.pelviro.story.provider;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;

/**
 * Text item of a picker (the grade picker). The view's tag is its text.
 */
public class TextItemProvider implements ScrollPickAdapter.IViewProvider<String> {

    @Override
    public int resLayout() {
        return R.layout.qjkjstory_story_text_item;
    }

    @Override
    public void onBindView(@NonNull View view, @Nullable String text, boolean isSelected) {
        // A null text leaves the view exactly as it was: text, tag and style all unchanged.
        if (text == null)
            return;
        TextView tvName = view.findViewById(R.id.txt_title);
        tvName.setText(text);
        view.setTag(text);
        updateView(view, isSelected);
    }

    /**
     * Spacer rows have no title and are left alone.
     */
    @Override
    public void updateView(@NonNull View view, boolean isSelected) {
        TextView tvName = view.findViewById(R.id.txt_title);
        if (tvName == null)
            return;
        // Selected rows are bold in the first colour, the others normal in the second. A null
        // typeface with a style picks the default family in that style.
        tvName.setTextColor(Color.parseColor(isSelected ? "#D76C32" : "#9E8A70"));
        tvName.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
