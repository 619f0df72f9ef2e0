/*
 * Binds a list of CAtlas entries to rows that show a name and a star row, and styles each row by
 * whether the entry's status equals 1. Each bind stores the row's position as a view tag. The
 * click listener installed in onCreateViewHolder reads that tag to report which row was tapped.
 * The adapter owns the list and changes it only through its add, remove, change, set and clear
 * methods. Each of these sends the matching RecyclerView notification so that rows and their tags
 * are rebound.
 */
package com.pelviro.story.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CAtlas;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class AtlasAdapter extends RecyclerView.Adapter<AtlasAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CAtlas> mAtlasList;
    private OnItemClickListener mOnItemClickListener;

    private Context mContext;

    public AtlasAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mAtlasList = new ArrayList<>();

        mOnItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ViewGroup stars;
        private View get;
        private View notGet;

        public ViewHolder(View v) {
            super(v);

            tvName = v.findViewById(R.id.txt_title);
            stars = v.findViewById(R.id.stars);

            get = v.findViewById(R.id.get);
            notGet = v.findViewById(R.id.notGet);
        }
    }

    @Override
    public AtlasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = mInflater.inflate(R.layout.qjkjstory_story_atlas_item, parent, false);
        ViewHolder vh = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CUtils.click(v) returns false, the tap is dropped before the listener sees
                // it.
                if (!CUtils.click(v)) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    // The tag is the position stored by the last bind of this row, so it is only
                    // as current as that bind.
                    int position = (Integer) v.getTag();
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final AtlasAdapter.ViewHolder holder, int position) {
        // The tag is set before the size check, so a row beyond the list still carries a position
        // for the click handler.
        holder.itemView.setTag(position);
        if (mAtlasList.size() > position) {
            CAtlas atlas = mAtlasList.get(position);
            holder.tvName.setText(atlas.getName());
            // Status 1 shows the get view, draws the stars normally and uses the first title
            // colour. Any other status shows notGet and grays the stars. Both branches set every
            // view, so a recycled row keeps nothing from its previous item.
            boolean getFlag = atlas.getStatus() == 1;
            UI.setStars(holder.stars, atlas);
            if (getFlag) {
                holder.get.setVisibility(View.VISIBLE);
                holder.notGet.setVisibility(View.GONE);
                UI.setViewNormal(holder.stars);
                holder.tvName.setTextColor(Color.parseColor("#8A593C"));
            } else {
                holder.get.setVisibility(View.GONE);
                holder.notGet.setVisibility(View.VISIBLE);
                UI.setViewGray(holder.stars);
                holder.tvName.setTextColor(Color.parseColor("#867469"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAtlasList.size();
    }

    public Object getObject(int position) {
        if (mAtlasList.size() > position) {
            return mAtlasList.get(position);
        } else {
            return null;
        }
    }

    // Clean all elements of the recycler
    public void clear() {
        // The count is read before clearing, because getItemCount would return 0 afterwards and
        // the removal notice would cover no rows.
        final int size = getItemCount();
        mAtlasList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(Object aData, int position) {
        CAtlas data = (CAtlas) aData;
        mAtlasList.add(position, data);
        notifyItemInserted(position);
        // The rows after the insert are rebound so their position tags move up by one. For
        // example, inserting at 2 into 5 items gives size 6 and refreshes 3 rows (6 - 2 - 1)
        // starting at position 3.
        notifyItemRangeChanged(position + 1, mAtlasList.size() - position - 1);
    }

    public void setItemList(ArrayList<CAtlas> dataList) {
        mAtlasList.clear();
        mAtlasList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void removeItem(Object aData) {
        CAtlas data = (CAtlas) aData;
        int pos = mAtlasList.indexOf(data);
        mAtlasList.remove(pos);
        notifyItemRemoved(pos);
        // Rows from pos to the end are rebound so their tags shift down. For example, removing
        // position 1 from 5 items leaves 4 and refreshes 3 rows starting at 1.
        notifyItemRangeChanged(pos, mAtlasList.size() - pos);
    }

    public void changeItem(int position, Object aData) {
        // The entry is replaced by removing and inserting at the same index, so only that one row
        // needs rebinding.
        mAtlasList.remove(position);
        mAtlasList.add(position, (CAtlas) aData);
        notifyItemChanged(position);
    }

    // Register a callback to be invoked when an item in this RecyclerView has been clicked
    public interface OnItemClickListener {
        void onItemClick(View convertView, int position);
    }
}
