/*
 * Backs a RecyclerView of CShopItem rows that all use one layout. Each row shows the item's name,
 * its coin value formatted by CUtils.limitNum, a shared score icon from the icon_jifen config key,
 * and the item's own icon. Clicks pass through CUtils.click and then report the bound position,
 * read from the row's tag, to the listener. The adapter owns its list, and each mutator pairs a
 * change with the matching RecyclerView notification.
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
import com.pelviro.story.data.CShopItem;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;

public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CShopItem> mShopItemList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public ShopItemAdapter(Context context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mShopItemList = new ArrayList<>();
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.qjkjstory_story_shop_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CUtils.click decides from the view whether this click counts, and a false result
                // drops it before the listener sees it.
                if (!CUtils.click(view)) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    // The position comes from the tag set in onBindViewHolder, so it matches the
                    // row last bound to this view.
                    mOnItemClickListener.onItemClick(view, (int) view.getTag());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is set first, so clicks still carry a position even when the bounds check skips
        // binding.
        holder.itemView.setTag(position);
        if (mShopItemList.size() > position) {
            CShopItem shopItem = mShopItemList.get(position);
            holder.tvScore.setText(CUtils.limitNum(shopItem.getCoinValue()));
            holder.tvName.setText(shopItem.getName());
            // Glide.with throws IllegalArgumentException for a destroyed context. The catch then
            // skips any remaining image load for this row, so a failure on the score icon also
            // skips the item icon.
            try {
                String scoreIconUrl = StoryData.getInstance().getConfig("icon_jifen");
                // An empty URL skips the load, leaving whatever image the recycled view last held.
                if (!scoreIconUrl.isEmpty()) {
                    Glide.with(mContext).load(scoreIconUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(holder.imgScore);
                }

                String iconUrl = shopItem.getIcon();
                if (!iconUrl.isEmpty()){
                    Glide.with(mContext).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(holder.imgIcon);
                }
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up the four views once per holder so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgScore;
        private ImageView imgIcon;
        private TextView tvScore;
        private TextView tvName;

        public ViewHolder(View view) {
            super(view);
            imgScore = view.findViewById(R.id.icon_score);
            imgIcon = view.findViewById(R.id.icon);
            tvName = view.findViewById(R.id.itemName);
            tvScore = view.findViewById(R.id.txt_score);
        }
    }

    @Override
    public int getItemCount() {
        return mShopItemList.size();
    }

    public Object getObject(int position) {
        if (mShopItemList.size() > position) {
            return mShopItemList.get(position);
        }
        return null;
    }

    public void clear() {
        // The size is read before clearing, so 4 items, for example, yields
        // notifyItemRangeRemoved(0, 4).
        int size = getItemCount();
        mShopItemList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(Object obj, int position) {
        mShopItemList.add(position, (CShopItem) obj);
        notifyItemInserted(position);
        // Later rows are rebound to refresh their position tags. For example, inserting at 0 into
        // a list that now has 3 items refreshes 2 rows starting at 1.
        notifyItemRangeChanged(position + 1, mShopItemList.size() - position - 1);
    }


    public void setItemList(ArrayList<CShopItem> list) {
        // Replaces the contents wholesale, and notifyDataSetChanged rebinds every row.
        mShopItemList.clear();
        mShopItemList.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(Object obj) {
        // indexOf matches by equals. An object not in the list gives -1, and remove(int) throws
        // IndexOutOfBoundsException.
        int position = mShopItemList.indexOf((CShopItem) obj);
        mShopItemList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed index onward are rebound so their tags shift down by one.
        notifyItemRangeChanged(position, mShopItemList.size() - position);
    }

    public void changeItem(int position, Object obj) {
        // Removing and re-adding at the same index keeps the size, so only that one row needs
        // notifying.
        mShopItemList.remove(position);
        mShopItemList.add(position, (CShopItem) obj);
        notifyItemChanged(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
