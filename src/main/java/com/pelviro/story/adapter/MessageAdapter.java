/*
 * Shows a list of CMessage rows in a RecyclerView and reports taps by list index. onBindViewHolder
 * stores each row's position as the item view's tag, and the click listener created in
 * onCreateViewHolder reads that tag back. Because of this, the mutators that shift rows also
 * notify the shifted range, so those rows are re-bound and their tags stay current. The adapter
 * owns the list, which changes only through clear, addItem, insertItemList, setItemList,
 * removeItem and changeItem.
 */
package com.pelviro.story.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.pelviro.story.data.CMessage;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Backing list; it starts empty and is changed in place, never reassigned.
     */
    private ArrayList<CMessage> mMessageList;
    private Context mContext;


    private OnItemClickListener mOnItemClickListener;

    public MessageAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mMessageList = new ArrayList<>();
        mContext = context;
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.qjkjstory_story_message_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The listener is attached once per holder, not once per bind, so it cannot capture a
        // position; it reads the tag written during the latest bind instead.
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

        // Set before the bounds check, so every bound row carries an Integer tag for the click
        // listener's cast.
        holder.itemView.setTag(position);

        // A position past the end binds nothing, and the row keeps what its holder showed before.
        if (mMessageList.size() <= position) {
            return;
        }
        CMessage message = mMessageList.get(position);
        // An exception anywhere below is printed and the remaining steps for this row are skipped,
        // leaving the recycled views partly updated.
        try {
            holder.tvTitle.setText(message.getTitle());
            String subTitle = message.getSubTitle();
            // With no subtitle, the subtitle view is removed from the layout and the title takes
            // the first colour; otherwise the subtitle is shown and the title takes the second
            // colour. Both branches set the colour because holders are recycled.
            if (subTitle == null || subTitle.isEmpty()) {
                holder.tvSubTitle.setVisibility(View.GONE);
                holder.tvTitle.setTextColor(Color.parseColor("#8A593C"));
            } else {
                holder.tvSubTitle.setVisibility(View.VISIBLE);
                holder.tvSubTitle.setText(subTitle);
                holder.tvTitle.setTextColor(Color.parseColor("#D75B2F"));
            }
            String img = message.getImg();
            if (img == null || img.isEmpty()) {
                // INVISIBLE rather than GONE keeps the icon's space, so rows with and without an
                // image keep the same layout.
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                // RESOURCE caches the decoded result on disk; SIZE_ORIGINAL loads at the image's
                // own pixel size instead of the view's size.
                Glide.with(mContext)
                        .load(img)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(holder.icon);

            }
            String content = message.getContent();
            long linkId = message.getLinkId();

            // A link wins over content: linkId 7 with content "abc" gets the first button style,
            // linkId 0 with "abc" gets the second, and linkId 0 with empty content hides the
            // button.
            if (linkId > 0) {
                holder.tvBtn.setBackgroundResource(R.drawable.qjkjstory_story_btn_y);
                holder.imgTxt.setImageResource(R.drawable.qjkjstory_txt_qwst);
                holder.tvBtn.setVisibility(View.VISIBLE);
            } else if (content != null && !content.isEmpty()) {
                holder.tvBtn.setBackgroundResource(R.drawable.qjkjstory_btn_g1);
                holder.imgTxt.setImageResource(R.drawable.qjkjstory_txt_ckxq);
                holder.tvBtn.setVisibility(View.VISIBLE);
            } else {
                holder.tvBtn.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }


    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView tvTitle;
        private TextView tvSubTitle;
        private View tvBtn;
        private ImageView imgTxt;

        public ViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.img_icon);
            tvTitle = view.findViewById(R.id.txt_title);
            tvSubTitle = view.findViewById(R.id.txt_sub);
            tvBtn = view.findViewById(R.id.lay_go);
            imgTxt = view.findViewById(R.id.img_txt);
        }

    }

    /**
     * Returns null for any position at or past the end; a negative position throws from
     * ArrayList.get.
     */
    public Object getObject(int position) {
        if (mMessageList.size() > position) {
            return mMessageList.get(position);
        }
        return null;
    }

    public void clear() {
        int count = getItemCount();
        mMessageList.clear();
        // count is read before clearing so the removal notice covers the old rows.
        notifyItemRangeRemoved(0, count);
    }


    public void addItem(Object data, int position) {
        // position must be within 0..size; the cast throws ClassCastException if data is not a
        // CMessage.
        mMessageList.add(position, (CMessage) data);
        notifyItemInserted(position);
        // Rows after the insert moved down by one, and re-binding them refreshes their tags.
        // Example: inserting at 2 into 5 rows gives 6 rows and re-binds rows 3..5 (count 3).
        notifyItemRangeChanged(position + 1, mMessageList.size() - position - 1);
    }

    public void insertItemList(ArrayList<CMessage> list) {
        for (CMessage message : list) {
            // Each element goes to index 0, so the batch appears reversed at the top: inserting
            // [a, b, c] yields c, b, a, followed by the old rows.
            mMessageList.add(0, message);
        }
        notifyItemRangeInserted(0, list.size());
        // The old rows now start at list.size(); re-binding them updates their tags.
        notifyItemRangeChanged(list.size(), mMessageList.size() - list.size());

    }

    public void setItemList(ArrayList<CMessage> list) {
        mMessageList.clear();
        mMessageList.addAll(list);
        notifyDataSetChanged();
    }


    public void removeItem(Object data) {
        // data must be in the list, matched with equals. If it is absent, indexOf gives -1 and
        // remove throws IndexOutOfBoundsException. Only the first equal element is removed.
        int position = mMessageList.indexOf((CMessage) data);
        mMessageList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed index onward shifted up by one; re-binding them refreshes their
        // tags.
        notifyItemRangeChanged(position, mMessageList.size() - position);
    }

    public void changeItem(int position, Object newData) {
        // Replaces the element in place by a remove followed by an add; position must be below
        // size.
        mMessageList.remove(position);
        mMessageList.add(position, (CMessage) newData);
        notifyItemChanged(position);
    }


    /**
     * position is the tag from the latest bind of the clicked row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
