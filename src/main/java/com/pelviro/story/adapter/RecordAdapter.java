/*
 * Lists save records (CRecord) in a RecyclerView. A null entry stands for an empty slot. A
 * non-null entry shows the current book's name, the record's chapter and its update time. Taps are
 * reported by the position stored in each row's tag during binding, and the mutators that shift
 * rows notify the shifted range so those tags are refreshed.
 */
package com.pelviro.story.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CRecord> mRecordList;
    private Context mContext;


    private OnItemClickListener mOnItemClickListener;

    public RecordAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mRecordList = new ArrayList<>();
        mContext = context;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.qjkjstory_story_record_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without notifying when CUtils.click returns false for this view.
                if (!CUtils.click(v)) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
                }
            }
        });
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Set before the bounds check, so the click listener's Integer cast finds a tag on every
        // bound row.
        holder.itemView.setTag(position);

        if (mRecordList.size() <= position) {
            return;
        }
        CRecord record = mRecordList.get(position);
        // A null record is an empty slot: greyed play icon, a fixed label in a muted colour, and
        // the chapter and time rows removed. The non-null branch undoes each of these, because
        // holders are recycled between the two kinds.
        if (record == null) {
            UI.setImageGray(holder.imgPlay);
            holder.tvStoryName.setText("无存档记录");
            holder.tvStoryName.setTextColor(Color.parseColor("#7E8DA7"));
            holder.tvChapterName.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
        } else {
            UI.setImageNormal(holder.imgPlay);
            // The name comes from StoryData's current book, not from the record, so every filled
            // row shows the same story name; getCurrentBook() must be non-null here.
            holder.tvStoryName.setText(StoryData.getInstance().getCurrentBook().getName());
            holder.tvStoryName.setTextColor(Color.parseColor("#4DC2E4"));
            holder.tvChapterName.setVisibility(View.VISIBLE);
            holder.tvChapterName.setText(record.getChapterName());
            holder.tvProgress.setVisibility(View.VISIBLE);
            // The progress view shows the record's update time.
            holder.tvProgress.setText(record.getUpdateTime());
        }
    }

    @Override
    public int getItemCount() {
        return mRecordList.size();
    }


    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        private ImageView imgPlay;
        private TextView tvStoryName;
        private TextView tvChapterName;
        private TextView tvProgress;

        public ViewHolder(View view) {
            super(view);

            imgPlay = view.findViewById(R.id.icon);
            tvStoryName = view.findViewById(R.id.title);
            tvChapterName = view.findViewById(R.id.subTitle);
            tvProgress = view.findViewById(R.id.progress);
        }

    }

    public Object getObject(int position) {
        // Returns null at or past the end; a negative position throws.
        if (mRecordList.size() > position) {
            return mRecordList.get(position);
        }
        return null;
    }

    public void clear() {
        int count = getItemCount();
        mRecordList.clear();
        // count is taken before clearing so the removal notice spans all old rows.
        notifyItemRangeRemoved(0, count);
    }


    public void addItem(Object data, int position) {
        // null is accepted and binds as an empty slot.
        mRecordList.add(position, (CRecord) data);
        notifyItemInserted(position);
        // Re-binds the shifted rows to refresh their tags. Example: inserting at 1 into 3 rows
        // gives 4 rows and re-binds rows 2..3 (count 2).
        notifyItemRangeChanged(position + 1, mRecordList.size() - position - 1);
    }

    public void insertItemList(ArrayList<CRecord> list) {
        for (CRecord record : list) {
            // Each record goes to the front, reversing the batch: [r1, r2] becomes r2, r1 ahead of
            // the old rows.
            mRecordList.add(0, record);
        }
        notifyItemRangeInserted(0, list.size());
        // The old rows now start at list.size() and are re-bound for new tags.
        notifyItemRangeChanged(list.size(), mRecordList.size() - list.size());

    }

    public void setItemList(ArrayList<CRecord> list) {
        mRecordList.clear();
        mRecordList.addAll(list);
        notifyDataSetChanged();
    }


    public void removeItem(Object data) {
        // Matched with CRecord.equals, or by identity if equals is not overridden; null data
        // matches the first empty slot. If data is absent, remove(-1) throws
        // IndexOutOfBoundsException.
        int position = mRecordList.indexOf((CRecord) data);
        mRecordList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed index on shifted up; re-binding them refreshes their tags.
        notifyItemRangeChanged(position, mRecordList.size() - position);
    }

    public void changeItem(int position, Object newData) {
        // Replaces the element in place; position must be below size.
        mRecordList.remove(position);
        mRecordList.add(position, (CRecord) newData);
        notifyItemChanged(position);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
