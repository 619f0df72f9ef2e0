/*
 * Binds settings-style rows from CSet, whose background, icon and name come straight from resource
 * ids and text stored in the data. The arrow is shown only when the state is 1. A tap acts by item
 * id: ids 1 and 2 open the volume screen with that value, id 3 records the "use11" click and
 * favourites the item's story, and any other id does nothing.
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
import com.pelviro.story.data.CSet;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;

public class SetItemProvider implements ListAdapter.IViewProvider<CSet, SetItemProvider.ItemHoder> {
    @Override
    public int layoutRes(int viewType) {
        return R.layout.qjkjstory_story_set_item;
    }

    @Override
    public int viewType(@Nullable CSet itemData) {
        return 0;
    }

    @Override
    public ItemHoder onCreateView(View view, final int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder holder, @Nullable CSet itemData) {
        holder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder holder) {
    }

    @Override
    public void onDetached(@NonNull ItemHoder holder) {
    }

    /**
     * Keeps the bound CSet so onClick can act on the item's id and story id.
     */
    public static class ItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle;
        private View mBg;
        private ImageView imgIcon, imgArrow;

        private CSet data;

        private void setData(CSet set) {
            data = set;
            mBg.setBackgroundResource(data.getBgRes());
            imgIcon.setImageResource(data.getIconRes());
            txtTitle.setText(data.getName());
            // INVISIBLE rather than GONE keeps the arrow's space, so the rows stay aligned whether
            // or not an arrow is shown.
            imgArrow.setVisibility(data.getState() == 1 ? View.VISIBLE : View.INVISIBLE);
        }

        private ItemHoder(@NonNull View view, int viewType) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            // The background is applied to the title's parent view, not to the whole row.
            mBg = (View) txtTitle.getParent();
            imgIcon = view.findViewById(R.id.img_icon);
            imgArrow = view.findViewById(R.id.img_arrow);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When CUtils.click returns false, the tap is dropped before any action.
            if (!CUtils.click(v)) {
                return;
            }
            switch (data.getId()) {
                case 1: {
                    UI.openVolume(1);
                }
                break;
                case 2: {
                    UI.openVolume(2);
                }
                break;
                case 3: {
                    // The click is recorded before the favourite request.
                    PlayerInfo.getInstance().saveClick("use11");
                    StoryData.getInstance().favoriteStory(data.getStoryId());
                }
                break;
            }
        }
    }
}
