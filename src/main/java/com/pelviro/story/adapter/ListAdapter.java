/*
 * A generic RecyclerView adapter that keeps the item list itself and hands every view decision to
 * an IViewProvider. For each position, the provider first maps the item to a view type. It then
 * supplies the layout for that type, which is inflated and passed to onCreateView. Binding, attach
 * and detach are forwarded to the provider too. The mutators update the list and send the matching
 * notification. The list returned by getDataList can be changed without any notification.
 */
package com.pelviro.story.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {


    /**
     * viewType and layoutRes are consulted before a holder is created, and onBindView runs on each
     * bind with the item at that position. onAttached and onDetached run as rows enter and leave
     * the window.
     */
    public interface IViewProvider<T, V> {
        /**
         * create viewholder
         */
        V onCreateView(View itemView, int viewType);

        /**
         * bind viewholder
         */
        void onBindView(@NonNull V viewHolder, @Nullable T data);

        /**
         * ViewHolder Attached
         */
        void onAttached(@NonNull V viewHolder);

        /**
         * ViewHolder detached
         */
        void onDetached(@NonNull V viewHolder);

        /**
         * viewtype
         */
        int viewType(@Nullable T data);

        /**
         * item view layout
         */
        int layoutRes(int viewType);
    }

    /**********************
     *  private variable
     **********************/
    private IViewProvider<T, V> mViewProvider;
    /**
     * This field is never reassigned, so the reference handed out by getDataList stays valid
     * across setItemList and clear.
     */
    private List<T> mDataList = new ArrayList<T>();

    /********************
     *  Getter / Setter
     ********************/
    public List<T> getDataList() {
        // This returns the live list. Edits made through it send no notification, so the caller
        // must send one.
        return mDataList;
    }

    /**********************
     *  Constructor
     **********************/
    private ListAdapter() {}

    public ListAdapter(IViewProvider<T, V> provider) {
        // The no-argument constructor is private, so instances are created only through this one.
        this();
        mViewProvider = provider;
    }

    @NonNull
    @Override
    public V onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type here comes from getItemViewType, so layoutRes and onCreateView see the
        // same type for the inflated row.
        return mViewProvider.onCreateView(
                LayoutInflater.from(viewGroup.getContext()).inflate(mViewProvider.layoutRes(viewType), viewGroup, false),
                viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull V viewHolder, int i) {
        // RecyclerView passes positions below getItemCount. The item itself may be null, which
        // onBindView's @Nullable allows.
        T data = mDataList.get(i);
        mViewProvider.onBindView(viewHolder, data);
    }


    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * list all stand method
     */
    // replace the list
    public void setItemList(ArrayList<T> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    // add one item
    public void addItem(T data, int position) {
        mDataList.add(position, data);
        // Only the inserted slot is announced, and RecyclerView moves the following rows without
        // rebinding them.
        notifyItemInserted(position);
    }

    // get one item
    public T getItem(int position) {
        T t = null;
        // A negative or past-the-end position yields null instead of throwing.
        if (position >= 0 && position < mDataList.size()) {
            t = mDataList.get(position);
        }
        return t;
    }

    // change a item
    public void changeItem(int position, T data) {
        // Removing and re-inserting at one index replaces the item, and only that row is rebound.
        mDataList.remove(position);
        mDataList.add(position, data);
        notifyItemChanged(position);
    }

    // remove a item
    public void removeItem(int position) {
        mDataList.remove(position);
        notifyItemRemoved(position);
    }

    // clear all items
    public void clear() {
        mDataList.clear();
        // A full data-set change is used instead of a range removal, so the old count need not be
        // captured first.
        notifyDataSetChanged();
    }

    /******************
     *  LifeCircle
     ******************/
    @Override
    public int getItemViewType(int i) {
        // This runs per position before creation, so each item can pick its own layout through
        // layoutRes.
        return mViewProvider.viewType(mDataList.get(i));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull V holder) {
        super.onViewAttachedToWindow(holder);
        // The provider is told after the superclass has handled the attach.
        mViewProvider.onAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull V holder) {
        super.onViewDetachedFromWindow(holder);
        // The provider is notified after the superclass has handled the detach.
        mViewProvider.onDetached(holder);
    }
}
