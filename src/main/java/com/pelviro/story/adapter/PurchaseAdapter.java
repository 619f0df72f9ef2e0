/*
 * Lists CPurchase offers in a RecyclerView and reports taps by position. Each row shows the
 * discount amount and a background picture. The bound position is stored as the row's tag and read
 * back by the click listener built in onCreateViewHolder.
 */
package com.pelviro.story.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CPurchase;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CPurchase> mPurchaseList;
    private Context mContext;


    private OnItemClickListener mOnItemClickListener;

    public PurchaseAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mPurchaseList = new ArrayList<>();
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.qjkjstory_story_purchase_item, parent, false);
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

        // Written before the bounds check, so the click listener's Integer cast always has a tag
        // on a bound row.
        holder.itemView.setTag(position);

        if (mPurchaseList.size() <= position) {
            return;
        }
        CPurchase purchase = mPurchaseList.get(position);
        // Appends a 元 suffix to the amount's string form; for example, an amount of 30 shows as
        // "30元".
        holder.tvName.setText(String.format("%s元", purchase.getDiscountAmount()));
        // Passes the purchase's getBigPic() value and the background view to UI.setImgUrl.
        UI.setImgUrl(holder.mBg, purchase.getBigPic());
    }

    @Override
    public int getItemCount() {
        return mPurchaseList.size();
    }


    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        private TextView tvName;
        private ImageView mBg;

        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.txt_score);
            mBg = view.findViewById(R.id.img_bg);
        }

    }

    public Object getObject(int position) {
        // Returns null at or past the end; a negative position throws.
        if (mPurchaseList.size() > position) {
            return mPurchaseList.get(position);
        }
        return null;
    }


    //清空列表
    public void clear() {
        int count = getItemCount();
        mPurchaseList.clear();
        // Uses the count taken before clearing, so the notice covers every old row.
        notifyItemRangeRemoved(0, count);
    }

    //添加一个列表项
    public void addItem(Object data, int position) {
        // position must be within 0..size. Only the inserted row is announced.
        mPurchaseList.add(position, (CPurchase) data);
        notifyItemInserted(position);
    }


    //设置整个列表
    public void setItemList(ArrayList<CPurchase> list) {
        mPurchaseList.clear();
        mPurchaseList.addAll(list);
        // Replaces the whole list with one full refresh.
        notifyDataSetChanged();
    }


    public void removeItem(Object data) {
        // data must be present; otherwise indexOf returns -1 and remove throws
        // IndexOutOfBoundsException.
        int position = mPurchaseList.indexOf((CPurchase) data);
        mPurchaseList.remove(position);
        notifyItemRemoved(position);
    }

    public void changeItem(int position, Object newData) {
        // Replaces the element in place; position must be below size.
        mPurchaseList.remove(position);
        mPurchaseList.add(position, (CPurchase) newData);
        notifyItemChanged(position);
    }


    /**
     * position is the tag set during the clicked row's latest bind.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
