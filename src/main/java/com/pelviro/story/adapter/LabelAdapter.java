/*
 * Displays CLabel entries as rows with a Glide-loaded icon and a name. Taps are reported through
 * OnItemClickListener with the position stored as the row tag at bind time. The adapter owns its
 * label list. Each mutator changes the list, then sends the matching RecyclerView notification so
 * rows and their tags stay aligned.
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
import com.pelviro.story.data.CLabel;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CLabel> mLabelList;
    private OnItemClickListener mOnItemClickListener;

    private Context mContext;

    public LabelAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mLabelList = new ArrayList<>();

        mContext = context;

        mOnItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView tvName;

        public ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.img_icon);
            tvName = v.findViewById(R.id.txt_title);
        }
    }

    @Override
    public LabelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent.
        View v = mInflater.inflate(R.layout.qjkjstory_story_label_item, parent, false);
        ViewHolder vh = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CUtils.click(v) returns false, the tap goes no further.
                if (!CUtils.click(v)) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    // The tag holds the position from the last bind of this row.
                    int position = (Integer) v.getTag();
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final LabelAdapter.ViewHolder holder, int position) {
        // The tag is assigned before the size check so every row has a position for clicks.
        holder.itemView.setTag(position);
        if (mLabelList.size() > position) {
            CLabel label = mLabelList.get(position);
            // The name and the icon share one try block, so an exception while setting the name
            // also skips the image load. The exception is printed and the bind returns normally.
            try {
                holder.tvName.setText(label.getName());
                // RESOURCE caches the decoded image on disk, and SIZE_ORIGINAL loads it at its
                // source size instead of the view's size.
                Glide.with(mContext)
                        .load(label.getIcon())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(Target.SIZE_ORIGINAL)
                        .into(holder.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mLabelList.size();
    }

    public Object getObject(int position) {
        if (mLabelList.size() > position) {
            return mLabelList.get(position);
        } else {
            return null;
        }
    }

    // Clean all elements of the recycler
    public void clear() {
        // The count must be read before clearing, or the removal notice would cover zero rows.
        final int size = getItemCount();
        mLabelList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(Object aData, int position) {
        CLabel data = (CLabel) aData;
        mLabelList.add(position, data);
        notifyItemInserted(position);
        // The rows after the insert are rebound to shift their tags. For example, inserting at 2
        // into 5 items gives size 6 and refreshes 3 rows from position 3.
        notifyItemRangeChanged(position + 1, mLabelList.size() - position - 1);
    }

    public void insertItemList(ArrayList<CLabel> dataList) {
        for (CLabel data : dataList) {
            // Prepending one by one reverses the batch. For example, [a, b] into [x] yields [b, a,
            // x].
            mLabelList.add(0, data);
        }
        notifyItemRangeInserted(0, dataList.size());
        // The pre-existing rows now start at dataList.size() and are rebound so their tags match.
        notifyItemRangeChanged(dataList.size(), mLabelList.size() - dataList.size());
    }

    public void setItemList(ArrayList<CLabel> dataList) {
        mLabelList.clear();
        mLabelList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void removeItem(Object aData) {
        CLabel data = (CLabel) aData;
        int pos = mLabelList.indexOf(data);
        mLabelList.remove(pos);
        notifyItemRemoved(pos);
        // Rows from pos onward are rebound so their tags drop by one.
        notifyItemRangeChanged(pos, mLabelList.size() - pos);
    }

    public void changeItem(int position, Object aData) {
        // The entry is replaced in place, and only that row is rebound.
        mLabelList.remove(position);
        mLabelList.add(position, (CLabel) aData);
        notifyItemChanged(position);
    }

    // Register a callback to be invoked when an item in this RecyclerView has been clicked
    public interface OnItemClickListener {
        void onItemClick(View convertView, int position);
    }
}
