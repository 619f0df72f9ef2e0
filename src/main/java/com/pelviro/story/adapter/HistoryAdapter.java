/*
 * Shows reading-history records as rows with a cover image loaded by Glide, the story and chapter
 * names, and a progress line built from the owned and total chapter counts. Each bind stores the
 * row position as a view tag. The click listener set up in onCreateViewHolder passes that tag to
 * the OnItemClickListener. The adapter owns the record list, and every mutator pairs its list
 * change with a RecyclerView notification. insertItemList prepends a batch in reversed order.
 */
package com.pelviro.story.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.pelviro.story.R;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CRecord> mRecordList;
    private OnItemClickListener mOnItemClickListener;

    private Context mContext;

    public HistoryAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mRecordList = new ArrayList<>();

        mContext = context;

        mOnItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView storyBg;
        private ImageView imgTag;
        private TextView tvStoryName;
        private TextView tvChapterName;
        private TextView tvProgress;

        public ViewHolder(View v) {
            super(v);

            storyBg = v.findViewById(R.id.img_icon);
            imgTag = v.findViewById(R.id.img_tag);
            tvStoryName = v.findViewById(R.id.txt_title);
            tvChapterName = v.findViewById(R.id.txt_sub);
            tvProgress = v.findViewById(R.id.txt_desc);
        }
    }

    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = mInflater.inflate(R.layout.qjkjstory_story_history_item, parent, false);
        ViewHolder vh = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CUtils.click(v) returns false, the tap is dropped here.
                if (!CUtils.click(v)) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    // This is the position written by the most recent onBindViewHolder for this
                    // row.
                    int position = (Integer) v.getTag();
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.ViewHolder holder, int position) {
        // The tag is written before the size check, so every bound row carries its position.
        holder.itemView.setTag(position);
        if (mRecordList.size() > position) {
            CRecord record = mRecordList.get(position);
            // A null entry hides the cover and the three text views, which leaves an empty row.
            // The else branch makes them visible again, because a recycled holder may have been
            // hidden by an earlier null entry.
            if(record == null) {
                holder.storyBg.setVisibility(View.GONE);
                holder.tvStoryName.setVisibility(View.GONE);
                holder.tvChapterName.setVisibility(View.GONE);
                holder.tvProgress.setVisibility(View.GONE);
            } else {
                holder.storyBg.setVisibility(View.VISIBLE);
                holder.tvStoryName.setVisibility(View.VISIBLE);
                holder.tvChapterName.setVisibility(View.VISIBLE);
                holder.tvProgress.setVisibility(View.VISIBLE);

                holder.tvStoryName.setText(record.getStoryName());
                holder.tvChapterName.setText(record.getChapterName());
                // Locale.US keeps the two %d counts in ASCII digits whatever the device locale.
                // For example, 3 owned of 8 total renders as 3/8 after the label text.
                holder.tvProgress.setText(String.format(Locale.US, "解锁结局%d/%d", record.getHasChapterNum(), record.getTotalChapterNum()));

                try {
                    // RESOURCE disk caching stores the decoded image, and SIZE_ORIGINAL loads it
                    // at its source dimensions rather than the view size. Any exception is
                    // printed, so a failed load does not abort the bind.
                    Glide.with(mContext)
                            .load(record.getStoryImg())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(Target.SIZE_ORIGINAL)
                            .into(holder.storyBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return mRecordList.size();
    }

    public Object getObject(int position) {
        if (mRecordList.size() > position) {
            return mRecordList.get(position);
        } else {
            return null;
        }
    }

    // Clean all elements of the recycler
    public void clear() {
        // The count is captured before clearing, since getItemCount returns 0 once the list is
        // empty.
        final int size = getItemCount();
        mRecordList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(CRecord data, int position) {
        mRecordList.add(position, data);
        notifyItemInserted(position);
        // Later rows are rebound so their tags move up by one. For example, inserting at 0 into 4
        // items refreshes 4 rows from position 1.
        notifyItemRangeChanged(position + 1, mRecordList.size() - position - 1);
    }

    public void insertItemList(ArrayList<CRecord> dataList) {
        // Each element goes to index 0, so the batch lands reversed at the front. For example,
        // inserting [a, b] into [x] gives [b, a, x].
        for (CRecord data : dataList) {
            mRecordList.add(0, data);
        }
        notifyItemRangeInserted(0, dataList.size());
        // The old rows now sit after the inserted block, so they are rebound to pick up tags
        // raised by dataList.size().
        notifyItemRangeChanged(dataList.size(), mRecordList.size() - dataList.size());
    }

    public void setItemList(ArrayList<CRecord> dataList) {
        mRecordList.clear();
        mRecordList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void removeItem(Object aData) {
        CRecord data = (CRecord) aData;
        int pos = mRecordList.indexOf(data);
        mRecordList.remove(pos);
        notifyItemRemoved(pos);
        // Rows from pos onward are rebound so their tags drop by one.
        notifyItemRangeChanged(pos, mRecordList.size() - pos);
    }

    public void changeItem(int position, Object aData) {
        // The entry is replaced in place by removal and re-insertion at the same index, and only
        // that row is rebound.
        mRecordList.remove(position);
        mRecordList.add(position, (CRecord) aData);
        notifyItemChanged(position);
    }


    // Register a callback to be invoked when an item in this RecyclerView has been clicked
    public interface OnItemClickListener {
        void onItemClick(View convertView, int position);
    }
}
