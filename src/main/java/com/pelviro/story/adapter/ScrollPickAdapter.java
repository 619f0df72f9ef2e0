/*
 * Backs a scroll picker with a generic list whose null entries are spacer rows, while real items
 * are inflated and bound by an IViewProvider. Instances come only from ScrollPickAdapterBuilder,
 * which sets the list, provider, scroll listener, first index and select view before build.
 * setSelectedItemOffset pads the list with one spacer at each end, sized by offset, and moves
 * firstIdx to match. updateView lets the caller restyle a row and fires the scroll listener for
 * the selected one.
 */
package com.pelviro.story.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollPickAdapter<T> extends RecyclerView.Adapter<ScrollPickAdapter.ScrollPickAdapterHolder> {

	/**
	 * Position flagged as first in onBindView; moved along with the leading spacer.
	 */
	private int firstIdx = 0;
	private View mSelect;
	/**
	 * Running maxima of item sizes seen by adaptiveItemViewSize; they never decrease.
	 */
	private int maxItemH = 0;
	private int maxItemW = 0;
	/**
	 * Width and height given to each spacer row.
	 */
	private int offset = 0;

	private List<T> mDataList;
	private IViewProvider mViewProvider;
	private OnScrollListener mOnScrollListener;
	private OnClickListener mOnItemClickListener;

	/**
	 * Private, so construction goes through the builder.
	 */
	private ScrollPickAdapter() {
		mDataList = new ArrayList<>();
	}

	@NonNull
	@Override
	public ScrollPickAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		int res;
		// View type 0 is a spacer (null entry) with the fixed offset layout. Any other type uses
		// the provider's layout, so mViewProvider must be set before real items are shown.
		if (viewType == 0) {
			res = R.layout.qjkjstory_story_item_offset;
		} else {
			res = mViewProvider.resLayout();
		}
		return new ScrollPickAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ScrollPickAdapterHolder holder, final int position) {
		T data = mDataList.get(position);
		// A spacer is sized offset by offset, with both dimensions set.
		if (data == null) {
			ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
			layoutParams.height = layoutParams.width = offset;
			holder.itemView.setLayoutParams(layoutParams);
		} else {
			// isFirst is true only when this position equals firstIdx.
			mViewProvider.onBindView(holder.itemView, data, position == firstIdx);
		}
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with onBindViewHolder: null means spacer.
		if (mDataList.get(position) == null) {
			return 0;
		}
		return 1;
	}

	/**
	 * Replaces the list and leaves firstIdx unchanged; spacers remain only if the new list
	 * contains nulls.
	 */
	public void setItemList(ArrayList<T> list) {
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	public void addItem(T data, int position) {
		mDataList.add(position, data);
		notifyItemInserted(position);
	}

	public void changeItem(int position, T data) {
		mDataList.remove(position);
		mDataList.add(position, data);
		notifyItemChanged(position);
	}

	// Pads the list with a leading and a trailing spacer item of the given size
	public void setSelectedItemOffset(int offset) {
		this.offset = offset;
		// Each call adds another pair of spacers and moves firstIdx by one more. Example: items
		// [A, B] with firstIdx 0 become [null, A, B, null] with firstIdx 1.
		mDataList.add(0, null);
		mDataList.add(null);
		firstIdx += 1;
		notifyDataSetChanged();
	}

	public int getFirstIdx() {
		return firstIdx;
	}

	public View getSelectView() {
		return mSelect;
	}

	/**
	 * Delegates styling to the provider; only a selected row triggers onScrolled.
	 */
	public void updateView(View itemView, boolean isSelected) {
		mViewProvider.updateView(itemView, isSelected);
		if (isSelected && this.mOnScrollListener != null) {
			this.mOnScrollListener.onScrolled(itemView);
		}
	}

	/**
	 * Keeps the largest height and width seen across calls and applies them as the view's minimum,
	 * so no view is laid out smaller than the largest size met so far.
	 */
	private void adaptiveItemViewSize(View itemView) {
		int height = itemView.getHeight();
		if (height > maxItemH) {
			maxItemH = height;
		}

		int width = itemView.getWidth();
		if (width > maxItemW) {
			maxItemW = width;
		}

		itemView.setMinimumHeight(maxItemH);
		itemView.setMinimumWidth(maxItemW);
	}

	static class ScrollPickAdapterHolder extends RecyclerView.ViewHolder {

		private View itemView;

		private ScrollPickAdapterHolder(@NonNull View itemView) {
			super(itemView);
			this.itemView = itemView;
		}
	}

	public static class ScrollPickAdapterBuilder<T> {

		private ScrollPickAdapter mAdapter;

		public ScrollPickAdapterBuilder() {
			mAdapter = new ScrollPickAdapter();
		}

		public ScrollPickAdapterBuilder<T> setDataList(List<T> dataList) {
			// Copies the given elements into the adapter's own list.
			this.mAdapter.mDataList.clear();
			this.mAdapter.mDataList.addAll(dataList);
			return this;
		}

		public ScrollPickAdapterBuilder<T> setItemViewProvider(IViewProvider viewProvider) {
			this.mAdapter.mViewProvider = viewProvider;
			return this;
		}

		public ScrollPickAdapterBuilder<T> setOnScrolledListener(OnScrollListener listener) {
			this.mAdapter.mOnScrollListener = listener;
			return this;
		}

		public ScrollPickAdapterBuilder<T> setFirstIndex(int index) {
			// The index counts before any spacers; setSelectedItemOffset adds one to it.
			this.mAdapter.firstIdx = index;
			return this;
		}

		public ScrollPickAdapterBuilder<T> setSelectView(View v) {
			this.mAdapter.mSelect = v;
			return this;
		}

		public ScrollPickAdapter<T> build() {
			this.mAdapter.notifyDataSetChanged();
			return this.mAdapter;
		}
	}

	public interface OnScrollListener {
		void onScrolled(View itemView);
	}

	public interface OnClickListener {
		void onSelectedItemClicked(View itemView);
	}

	public interface IViewProvider<T> {

		/**
		 * Layout used for non-spacer rows.
		 */
		int resLayout();

		//bind data for a item view
		void onBindView(@NonNull View itemView, @Nullable T data, boolean isFirst);

		//項目狀態更新
		void updateView(@NonNull View itemView, boolean selected);
	}
}
