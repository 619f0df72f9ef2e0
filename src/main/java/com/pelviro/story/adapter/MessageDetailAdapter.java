/*
 * Shows a message body as a sequence of Pair pieces, each either text or an image, in a
 * RecyclerView, and reports taps by index. The bound position is kept in the item view's tag for
 * the click listener. The mutators that shift rows notify the shifted range so those tags are
 * refreshed.
 */
package com.pelviro.story.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.pelviro.story.R;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class MessageDetailAdapter extends RecyclerView.Adapter<MessageDetailAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Each Pair's first is a kind string, "text" or "img"; its second supplies, through toString,
     * either the text or the image to load.
     */
    private ArrayList<Pair> mPieceList;
    private Context mContext;


    private OnItemClickListener mOnItemClickListener;

    public MessageDetailAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mPieceList = new ArrayList<>();
        mContext = context;
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.qjkjstory_story_message_detail_item, parent, false);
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
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Set ahead of the bounds check, so the click listener always finds an Integer tag on a
        // bound row.
        holder.itemView.setTag(position);

        if (mPieceList.size() <= position) {
            return;
        }
        Pair piece = mPieceList.get(position);
        // first must be non-null or equals throws. A text piece shows its second as text and hides
        // the image; an img piece does the reverse. Any other kind changes neither view, so the
        // row keeps what its recycled holder last showed.
        if (piece.first.equals("text")) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.tvTitle.setText(piece.second.toString());
        } else if (piece.first.equals("img")) {
            holder.tvTitle.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            try {
                // Only the image load is guarded; a failure is printed, and the icon, already made
                // visible, keeps its current content.
                Glide.with(mContext)
                        .load(piece.second.toString())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(holder.icon);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPieceList.size();
    }


    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView tvTitle;

        public ViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.img_icon);
            tvTitle = view.findViewById(R.id.txt_title);
        }

    }

    public Object getObject(int position) {
        // Returns null at or past the end; a negative position throws.
        if (mPieceList.size() > position) {
            return mPieceList.get(position);
        }
        return null;
    }

    //清空列表
    public void clear() {
        int count = getItemCount();
        mPieceList.clear();
        // Uses the count taken before clearing.
        notifyItemRangeRemoved(0, count);
    }

    //添加一个列表项
    public void addItem(Object data, int position) {
        mPieceList.add(position, (Pair) data);
        notifyItemInserted(position);
        // Re-binds the rows after the insert so their tags match. Example: inserting at 0 into 4
        // rows re-binds rows 1..4.
        notifyItemRangeChanged(position + 1, mPieceList.size() - position - 1);
    }

    public void insertItemList(ArrayList<Pair> list) {
        for (Pair piece : list) {
            // Adds each piece at the front, which reverses the batch: [p, q] becomes q, p ahead of
            // the old pieces.
            mPieceList.add(0, piece);
        }
        notifyItemRangeInserted(0, list.size());
        notifyItemRangeChanged(list.size(), mPieceList.size() - list.size());

    }

    //设置整个列表
    public void setItemList(ArrayList<Pair> list) {
        mPieceList.clear();
        mPieceList.addAll(list);
        notifyDataSetChanged();
    }


    public void removeItem(Object data) {
        // The piece must be present, and Pair equality compares both members. If it is absent,
        // remove(-1) throws IndexOutOfBoundsException.
        int position = mPieceList.indexOf((Pair) data);
        mPieceList.remove(position);
        notifyItemRemoved(position);
        // Re-binds the shifted rows so their tags match the new positions.
        notifyItemRangeChanged(position, mPieceList.size() - position);
    }

    public void changeItem(int position, Object newData) {
        // Replaces the element in place; position must be below size.
        mPieceList.remove(position);
        mPieceList.add(position, (Pair) newData);
        notifyItemChanged(position);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
