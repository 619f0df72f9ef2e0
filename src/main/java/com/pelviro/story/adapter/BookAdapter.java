/*
 * Backs a RecyclerView of CBook rows, and each book's getPatternType picks the row kind. -2 is a
 * VIP banner (view type 1), -1 is a section title (type 2), and any other value is a book row or a
 * colored text row (type 3). setItemList replaces the whole list and can wrap it in a top item and
 * a bottom item. The other mutators pair each list change with the matching RecyclerView
 * notification. Row clicks pass through CUtils.isClickAllowed, then report the position stored in
 * the row's tag to the OnItemClickListener.
 */
package com.pelviro.story.adapter;

import android.graphics.Color;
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
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.layer.LabelsLayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;

import java.util.ArrayList;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CBook> mBookList;
    private BaseActivity mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The list starts empty. A null listener is allowed, and row clicks are then ignored.
     */
    public BookAdapter(BaseActivity context, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mBookList = new ArrayList<CBook>();
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // Pattern -3 rows also get the ordinary layout, and onBindViewHolder hides its images for
        // them.
        if (viewType==1) {
            layout = R.layout.qjkjstory_story_content_item_top;
        } else if (viewType==2) {
            layout = R.layout.qjkjstory_story_content_item_title;
        }else{
            layout = R.layout.qjkjstory_story_content_item;
        }
        View view = mInflater.inflate(layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CUtils.isClickAllowed()){
                    return;
                }
                if (mOnItemClickListener != null) {
                    // The position comes from the tag set at bind time rather than being captured
                    // here, so a recycled holder reports its current row.
                    mOnItemClickListener.onItemClick(view, (int) view.getTag());
                }
            }
        });
        // vipGo is null when the inflated layout has no btn_vip view, so the pay-dialog handler is
        // attached only where the button exists.
        if (viewHolder.vipGo!=null){
            viewHolder.vipGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UI.openPayDialog(mContext);
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is set before the bounds check, so the row carries its position even when
        // nothing else is bound.
        holder.itemView.setTag(position);
        if (mBookList.size() > position) {
            CBook cBook = mBookList.get(position);
            if (cBook == null) return;
            if (cBook.getPatternType()==-1){
                holder.tvName.setText(cBook.getName());
                // The more link shows only for titles whose favorite status is 1.
                holder.tvMore.setVisibility(cBook.getFavoriteStatus()==1?View.VISIBLE:View.GONE);
            }else if (cBook.getPatternType()==-2){
                String imgUrl = StoryData.getInstance().getConfig("vipGuideImg");
                // An empty vipGuideImg config value skips the load and leaves the banner image
                // unset.
                if(!imgUrl.isEmpty()){
                    // Glide.with throws IllegalArgumentException for a destroyed activity, so that
                    // case is logged and the bind carries on without the image.
                    try {
                        Glide.with(mContext).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(holder.vipGo);
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
            }else if (cBook.getPatternType()==-3){
                holder.img.setVisibility(View.GONE);
                holder.imgTag.setVisibility(View.GONE);
                holder.tvName.setText(cBook.getName());
                // Pattern -3 rows are text only, and getTitle supplies the text color as a string
                // such as "#FF0000".
                holder.tvName.setTextColor(Color.parseColor(cBook.getTitle()));
            }else{
                // Visibility is restored explicitly because a holder recycled from a -3 row still
                // has its images hidden.
                holder.img.setVisibility(View.VISIBLE);
                holder.imgTag.setVisibility(View.VISIBLE);
                try {
                    Glide.with(mContext).load(cBook.getIcon()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(holder.img);

                    String tag=null;
                    // Only patterns 1 and 2 get a badge; other types leave tag null and clear the
                    // badge a recycled holder may still show.
                    if (cBook.getPatternType()==1){
                        tag = StoryData.getInstance().getConfig("icon_hd");
                    }else if (cBook.getPatternType()==2){
                        tag = StoryData.getInstance().getConfig("icon_yp");
                    }
                    if(tag!=null && !tag.isEmpty()){
                        Glide.with(mContext).load(tag).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(holder.imgTag);
                    }else{
                        Glide.with(mContext).clear(holder.imgTag);
                    }
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
                holder.tvName.setText(cBook.getName());
                // The color is reset because a recycled holder may still carry a -3 row's custom
                // color.
                holder.tvName.setTextColor(Color.parseColor("#EEF7FA"));
            }
        }
    }

    /**
     * Any field stays null when the inflated layout lacks the matching id, so one holder class
     * serves all three layouts. The shortcut handlers are fixed once, at construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView tvName;
        private ImageView imgTag;
        private ImageView vipGo;
        private TextView tvMore;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            tvName = view.findViewById(R.id.title);
            imgTag = view.findViewById(R.id.tag);
            tvMore = view.findViewById(R.id.more);
            View tagType = view.findViewById(R.id.img_type);
            if (tagType!=null) {
                tagType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UI.openLayer(LabelsLayer.class,null);
                    }
                });
            }

            View tagLike = view.findViewById(R.id.img_like);
            if (tagLike!=null){
                tagLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the book list with fixed arguments under the title "My favorites".
                        // The tag_rank handler below does the same for "Ranking".
                        UI.openBookList(1,1L,"我的收藏");
                    }
                });
            }

            View tagRank = view.findViewById(R.id.img_rank);
            if (tagRank!=null){
                tagRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UI.openBookList(2,11L,"排行榜");
                    }
                });
            }

            vipGo = view.findViewById(R.id.btn_vip);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder: -2 maps to 1, -1 maps to 2, and everything else maps
        // to 3.
        CBook cBook = mBookList.get(position);
        if (cBook.getPatternType()==-2){
            return 1;
        }else if (cBook.getPatternType()==-1){
            return 2;
        }
        return 3;
    }

    @Override
    public int getItemCount() {
        return mBookList.size();
    }

    /**
     * A position past the end returns null instead of throwing, but a negative position still
     * throws from ArrayList.get.
     */
    public Object getObject(int position) {
        if (mBookList.size() > position) {
            return mBookList.get(position);
        }
        return null;
    }

    public void clear() {
        int size = getItemCount();
        mBookList.clear();
        // The size is read before clearing so the removal covers the old rows. For example, 5 rows
        // gives notifyItemRangeRemoved(0, 5).
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(CBook item, int position) {
        mBookList.add(position, item);
        notifyItemInserted(position);
        // Later rows shift down by one, so they are rebound to refresh their position tags. For
        // example, inserting at 2 into a list that now has 6 items refreshes 3 rows starting at 3.
        notifyItemRangeChanged(position + 1, mBookList.size() - position - 1);
    }


    public void setItemList(ArrayList<CBook> list,CBook top,CBook bottom) {
        mBookList.clear();
        if (top!=null) mBookList.add(top);
        mBookList.addAll(list);
        // The bottom item is added only when list is nonempty, so an empty page shows at most the
        // top item.
        if (list.size()>0 && bottom!=null) mBookList.add(bottom);
        notifyDataSetChanged();
    }

    public void removeItem(Object obj) {
        // indexOf matches by equals. An absent object gives -1, which remove(int) rejects with
        // IndexOutOfBoundsException.
        int position = mBookList.indexOf((CBook) obj);
        mBookList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed index onward are rebound so their position tags drop by one.
        notifyItemRangeChanged(position, mBookList.size() - position);
    }

    public void changeItem(int position, Object obj) {
        // The swap keeps the size unchanged, so a single notifyItemChanged is enough.
        mBookList.remove(position);
        mBookList.add(position, (CBook) obj);
        notifyItemChanged(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
