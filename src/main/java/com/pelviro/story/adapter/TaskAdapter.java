/*
 * Shows a list of CTask rows in a RecyclerView, each with name, progress, reward and a look chosen
 * by the task's status. The adapter owns mTaskList, and each mutation method changes it and then
 * sends the matching RecyclerView notification. Every bound row keeps its position in the item
 * view's tag, and the click listener added when the row is created reads that tag to report the
 * clicked position to the OnItemClickListener.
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
import com.pelviro.story.data.CIndex;
import com.pelviro.story.data.CTask;
import com.pelviro.story.manager.CUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<CTask> mTaskList;
    private OnItemClickListener mOnItemClickListener; //声明自定义的接口

    /**
     * Looks up the row's views once per inflated row; the three text views are searched inside the
     * lay_item container, not the whole row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View bg;
        private TextView tvTitle;
        private TextView tvDesc;
        private TextView tvAward;

        private ImageView imgBg;
        private ImageView imgTxt;
        private ImageView imgDone;

        public ViewHolder(View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.lay_item);
            imgBg = itemView.findViewById(R.id.img_bg);
            imgTxt = itemView.findViewById(R.id.img_txt);
            imgDone = itemView.findViewById(R.id.img_done);
            tvTitle = bg.findViewById(R.id.txt_title);
            tvDesc = bg.findViewById(R.id.txt_desc);
            tvAward = bg.findViewById(R.id.txt_award);
        }
    }

    public TaskAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mTaskList = new ArrayList<>();
        this.mOnItemClickListener = onItemClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.qjkjstory_story_task_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The listener is attached once per created view, not per bind, so it cannot capture a
        // position and relies on the tag written in onBindViewHolder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CUtils.click returns false for this view, the click is dropped before
                // reaching the listener.
                if (!CUtils.click(v)) {
                    return;
                }

                if (mOnItemClickListener != null) {
                    //注意这里使用getTag方法获取position
                    mOnItemClickListener.onItemClick(v, (int)v.getTag());
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TaskAdapter.ViewHolder holder, int position) {
        // Set before the size check, so even a row with no task behind it gets a tag, and set
        // again on every rebind after positions shift.
        holder.itemView.setTag(position);
        if (mTaskList.size() > position) {
            CTask task = mTaskList.get(position);
            holder.tvTitle.setText(task.getName());
            // For example, hasNum 3 and linkNum 5 show 进度：3/5, and Locale.US keeps the digits
            // ASCII whatever the device locale.
            holder.tvDesc.setText(String.format(Locale.US, "进度：%d/%d", task.getHasNum(), task.getLinkNum()));
            holder.tvAward.setText(String.format(Locale.US, "奖励：%s+%d", task.getAwardMenuName(), task.getAwardNum()));

            // Statuses 1 and 2 show the text badge over a grey or yellow image on the light card;
            // status 3 hides both, shows the done mark and switches to the muted card and award
            // colours.
            switch (task.getStatus()) {
                case 1 :
                    //未完成
                    holder.imgTxt.setImageResource(R.drawable.qjkjstory_txt_qwc);
                    holder.imgTxt.setVisibility(View.VISIBLE);
                    holder.imgBg.setImageResource(R.drawable.qjkjstory_right_g);
                    holder.imgBg.setVisibility(View.VISIBLE);
                    holder.imgDone.setVisibility(View.GONE);
                    holder.bg.setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_fdf3d1);
                    holder.tvAward.setBackgroundResource(R.drawable.qjkjstory_shape_bg_f19b87);
                    holder.tvAward.setTextColor(Color.parseColor("#FFF25F"));
                    break;

                case 2 :
                    //已完成，待领取
                    holder.imgTxt.setImageResource(R.drawable.qjkjstory_txt_lq);
                    holder.imgTxt.setVisibility(View.VISIBLE);
                    holder.imgBg.setImageResource(R.drawable.qjkjstory_right_y);
                    holder.imgBg.setVisibility(View.VISIBLE);
                    holder.imgDone.setVisibility(View.GONE);
                    holder.bg.setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_fdf3d1);
                    holder.tvAward.setBackgroundResource(R.drawable.qjkjstory_shape_bg_f19b87);
                    holder.tvAward.setTextColor(Color.parseColor("#FFF25F"));
                    break;

                case 3 :
                    //已领取
                    holder.imgTxt.setVisibility(View.GONE);
                    holder.imgBg.setVisibility(View.GONE);
                    holder.imgDone.setVisibility(View.VISIBLE);
                    holder.bg.setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_eddfc0);
                    holder.tvAward.setBackgroundResource(R.drawable.qjkjstory_shape_bg_aba08c);
                    holder.tvAward.setTextColor(Color.parseColor("#FDF3D1"));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    /**
     * Returns null instead of throwing when position is past the end, e.g. position 4 in a list of
     * 4.
     */
    public Object getObject(int position) {
        if (mTaskList.size() > position) {
            return mTaskList.get(position);
        }

        return null;
    }

    public void clear() {
        // The count is read before clearing, since afterwards getItemCount is 0 and the removal
        // range would be empty.
        int originSize = getItemCount();
        mTaskList.clear();
        notifyItemRangeRemoved(0, originSize);
    }

    public void addItem(Object bean, int index) {
        mTaskList.add(index, (CTask) bean);
        notifyItemInserted(index);
    }

    public void insertItemList(ArrayList<CTask> list) {
        // Each task goes to index 0, so the batch lands reversed at the top: inserting [a, b]
        // before [x] gives [b, a, x].
        for (CTask task : list) {
            mTaskList.add(0, task);
        }
        notifyItemRangeInserted(0, list.size());
        // Rows pushed down by list.size() are rebound so their position tags stay current.
        notifyItemRangeChanged(list.size(), mTaskList.size() - list.size());
    }

    public void setItemList(ArrayList<CTask> list) {
        mTaskList.clear();
        mTaskList.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(Object bean) {
        // Matching is by equals, and a bean not in the list gives index -1, which remove rejects
        // with an exception.
        int index = mTaskList.indexOf((CTask) bean);
        mTaskList.remove(index);
        notifyItemRemoved(index);
    }

    public void changeItem(int index, Object obj) {
        // Removing and re-adding at the same index replaces the entry in place, so only that one
        // row is notified.
        mTaskList.remove(index);
        mTaskList.add(index, (CTask) obj);
        notifyItemChanged(index);
    }

    //自定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
