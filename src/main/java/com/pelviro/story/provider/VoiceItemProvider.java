/*
 * Supplies RecyclerView rows for a list of CVoice recordings through ListAdapter's IViewProvider
 * contract, and a null entry becomes an add row. viewType picks type 0 or 1 from whether the item
 * is null, and layoutRes maps that type to a layout. The holder constructor wires the views of
 * that layout. Taps become Events emissions that carry the bound CVoice, or null from the add row.
 */
package com.pelviro.story.provider;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CVoice;
import com.pelviro.story.manager.CUtils;

import java.util.Locale;

public class VoiceItemProvider implements ListAdapter.IViewProvider<CVoice, VoiceItemProvider.ItemHoder> {

    /**
     * Holds the views for one of the two row types: the voice fields stay null in add rows, and
     * txtName stays null in voice rows.
     */
    public static class ItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtSec;
        private ImageView imgVoice;

        private View layHandle;

        private TextView txtName;

        private CVoice data;

        /**
         * Touches the voice views only for non-null data, which matches viewType sending null
         * items to the add layout that lacks them. Each bind resets the image to the static tip,
         * which replaces any animation started by an earlier tap. A sec value of 12 shows as 12s.
         */
        private void setData(CVoice d) {
            data = d;
            if(data != null) {
                txtSec.setText(String.format(Locale.US, "%ds", data.getSec()));
                imgVoice.setImageResource(R.drawable.qjkjstory_vtip);
            }
        }

        private void initVoice(View view) {
            ViewGroup viewGroup = view.findViewById(R.id.lay_voice);
            txtSec = viewGroup.findViewById(R.id.txt_sec);

            imgVoice = viewGroup.findViewById(R.id.img_voice);

            viewGroup.setOnClickListener(this);

            layHandle = view.findViewById(R.id.lay_handle);

            layHandle.findViewById(R.id.btn_cancel).setOnClickListener(this);
            layHandle.findViewById(R.id.btn_confirm).setOnClickListener(this);
        }

        private void initAdd(View view) {
            txtName = view.findViewById(R.id.txt_name);
            view.findViewById(R.id.lay_add).setOnClickListener(this);
        }

        private ItemHoder(@NonNull View view, int viewType) {
            super(view);
            if(viewType == 1)
                initVoice(view);
            else
                initAdd(view);

        }

        @Override
        public void onClick(View v) {
            // Returns early when CUtils.click rejects this tap.
            if(!CUtils.click(v))
                return;

            int id = v.getId();
            if (id == R.id.btn_confirm) {
                Events.getInstance().emit(Events.Event.StartRecord, data);
            } else if (id == R.id.btn_cancel) {
                // The resource must inflate to an AnimationDrawable, or the cast on the next line
                // throws.
                imgVoice.setImageResource(R.drawable.qjkjstory_animation_vtip);
                AnimationDrawable drawable = (AnimationDrawable)imgVoice.getDrawable();
                drawable.start();
                Events.getInstance().emit(Events.Event.ListenRecord, data);
            } else if (id == R.id.lay_add) {
                // The add row has no CVoice, so StartRecord carries null.
                Events.getInstance().emit(Events.Event.StartRecord, null);
            }
        }
    }

    @Override
    public int layoutRes(int viewType) {
        return viewType == 1 ? R.layout.qjkjstory_story_voice_item : R.layout.qjkjstory_story_voice_item1;
    }

    @Override
    public int viewType(@Nullable CVoice itemData) {
        // Null entries are add rows (type 0) and any CVoice is a voice row (type 1); layoutRes and
        // the holder constructor use the same numbering.
        return itemData == null ? 0 : 1;
    }

    @Override
    public ItemHoder onCreateView(View view, int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder holder, @Nullable CVoice itemData) {
        holder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder holder) {

    }

    @Override
    public void onDetached(@NonNull ItemHoder holder) {

    }
}
