/*
 * Binds help question-and-answer pairs for ListAdapter. Every item has view type 0 and one layout.
 * The holder finds the question and answer text views once when it is created, and onBindView
 * copies a CHelpQA's two strings into them. Attach and detach need no work.
 */
package com.pelviro.story.provider;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.data.CHelpQA;

/**
 * 帮助item 提供者
 *
 */
public class HelpItemProvider implements ListAdapter.IViewProvider<CHelpQA, HelpItemProvider.ItemHoder> {

    @Override
    public int layoutRes(int viewType) {
        return R.layout.qjkjstory_story_help_item;
    }

    @Override
    public int viewType(@Nullable CHelpQA itemData) {
        return 0;
    }

    @Override
    public ItemHoder onCreateView(View view, int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder holder, @Nullable CHelpQA itemData) {
        holder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder holder) {
    }

    @Override
    public void onDetached(@NonNull ItemHoder holder) {
    }

    public static class ItemHoder extends RecyclerView.ViewHolder {

        private CHelpQA data;
        private TextView txtQ, txtA;

        /**
         * Keeps the item and overwrites both texts, so a recycled holder shows nothing of its
         * previous pair.
         */
        private void setData(CHelpQA d) {
            data = d;
            txtQ.setText(data.getQuestion());
            txtA.setText(data.getAnswer());
        }

        private ItemHoder(@NonNull View view, int viewType) {
            super(view);
            txtQ = view.findViewById(R.id.txt_question);
            txtA = view.findViewById(R.id.txt_answer);
        }
    }
}
