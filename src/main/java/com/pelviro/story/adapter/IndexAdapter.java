/*
 * Lists a story's chapter index. The chapter named by StoryData's current record gets a padded,
 * highlighted title and an animated state icon. Chapters that need buying or are read-locked show
 * a lock icon. Rows are tagged with their position at bind time, and the click listener from
 * onCreateViewHolder reports that position. refreshIndex finds a chapter by id with a binary
 * search and rebinds only that row. This relies on the list being in ascending id order.
 */
package com.pelviro.story.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.data.CIndex;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CIndex> mIndexList;
    private OnItemClickListener mOnItemClickListener;

    public IndexAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mIndexList = new ArrayList<>();

        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public IndexAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.qjkjstory_story_index_item, parent, false);
        IndexAdapter.ViewHolder vh = new IndexAdapter.ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when CUtils.click(v) returns false.
                if (!CUtils.click(v)) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    // This reads the position stored as the tag during the last bind.
                    int position = (Integer) v.getTag();
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView state;
        private ImageView branch;

        public ViewHolder(View v) {
            super(v);
            branch = v.findViewById(R.id.icon_branch);
            tvName = v.findViewById(R.id.txt_title);
            state = v.findViewById(R.id.img_state);
        }
    }

    @Override
    public void onBindViewHolder(final IndexAdapter.ViewHolder holder, int position) {
        // The tag is set before the size check, so the click handler always finds a position.
        holder.itemView.setTag(position);
        if (mIndexList.size() > position) {
            CIndex index = mIndexList.get(position);
            // Selection, text and colour are reset first. This returns a recycled row that had the
            // current-chapter styling to the default before the checks below.
            holder.tvName.setSelected(false);
            holder.tvName.setText(index.getName());
            holder.tvName.setTextColor(Color.parseColor("#8A593C"));
            // The branch icon is shown only for a positive branch mark.
            holder.branch.setVisibility(index.getBranchMark() > 0?View.VISIBLE:View.GONE);
            // The record is looked up on every bind, so rebinding a row is enough to move the
            // current-chapter highlight after the record changes.
            final CRecord record = StoryData.getInstance().getIndexRecord(false);
            if(record != null && index.getId() == record.getChapterId()) {
                // Titles shorter than 13 characters get four spaces for each missing character.
                // For example, a 10-character name gets 3 × 4 = 12 spaces appended. Longer names
                // are left as they are.
                if(index.getName().length() < 13) {
                    StringBuilder builder = new StringBuilder(index.getName());
                    for(int i = index.getName().length(); i < 13; i ++) {
                        builder.append("    ");
                    }
                    holder.tvName.setText(builder.toString());
                }
                holder.tvName.setSelected(true);
                holder.tvName.setTextColor(Color.parseColor("#D86448"));
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setImageResource(R.drawable.qjkjstory_animation_voice);
                // The cast assumes the drawable loaded from qjkjstory_animation_voice is an
                // AnimationDrawable, and start begins its frames.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.state.getDrawable();
                animationDrawable.start();
            } else if(index.isNeedBuy() || index.getReadLock()) {
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setImageResource(R.drawable.qjkjstory_icon_lock);
            } else {
                // Plain chapters hide the icon so that a recycled row drops any lock or animation.
                holder.state.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mIndexList.size();
    }

    public Object getObject(int position) {
        if (mIndexList.size() > position) {
            return mIndexList.get(position);
        } else {
            return null;
        }
    }

    // Clean all elements of the recycler
    public void clear() {
        // The size is taken before clear, since it reads 0 afterwards.
        final int size = getItemCount();
        mIndexList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(Object aData, int position) {
        CIndex data = (CIndex) aData;
        mIndexList.add(position, data);
        notifyItemInserted(position);
        // Following rows are rebound so their position tags move up by one.
        notifyItemRangeChanged(position + 1, mIndexList.size() - position - 1);
    }

    public void insertItemList(ArrayList<CIndex> dataList) {
        for (CIndex data : dataList) {
            // Adding each element at index 0 reverses the batch at the front. For example, [a, b]
            // into [x] gives [b, a, x].
            mIndexList.add(0, data);
        }
        notifyItemRangeInserted(0, dataList.size());
        // The old rows, now shifted by dataList.size(), are rebound to refresh their tags.
        notifyItemRangeChanged(dataList.size(), mIndexList.size() - dataList.size());
    }

    public void setItemList(ArrayList<CIndex> dataList) {
        mIndexList.clear();
        mIndexList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void removeItem(Object aData) {
        CIndex data = (CIndex) aData;
        int pos = mIndexList.indexOf(data);
        mIndexList.remove(pos);
        notifyItemRemoved(pos);
        // Rows from pos to the end are rebound so their tags shift down by one.
        notifyItemRangeChanged(pos, mIndexList.size() - pos);
    }

    public void changeItem(int position, Object aData) {
        // Removal and re-insertion at one index replaces the entry, and only that row is rebound.
        mIndexList.remove(position);
        mIndexList.add(position, (CIndex) aData);
        notifyItemChanged(position);
    }

    // Binary search by chapter id; the list is sorted ascending by id
    public void refreshIndex(long chapterId) {
        // Example with ids [3, 5, 8, 9] and chapterId 8: begin 0 and end 3 give middle 1, which
        // holds 5 < 8, so begin becomes 2. middle 2 then holds 8, and that row is refreshed. An
        // empty list gives end -1 and skips the loop, and an absent id ends the loop with nothing
        // refreshed.
        int begin = 0;
        int end = mIndexList.size() - 1;
        int middle = (begin + end) / 2;

        while(begin <= end) {
            CIndex index = mIndexList.get(middle);
            if(index.getId() < chapterId) {
                begin = middle + 1;
            } else if(index.getId() > chapterId) {
                end = middle - 1;
            } else {
                // Only the matching row is rebound, which recomputes its highlight and icon from
                // the current record.
                notifyItemChanged(middle);
                break;
            }
            middle = (begin + end) / 2;
        }
    }

    // Register a callback to be invoked when an item in this RecyclerView has been clicked
    public interface OnItemClickListener {
        void onItemClick(View convertView, int position);
    }
}
