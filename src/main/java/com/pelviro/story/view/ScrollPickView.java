/*
 * RecyclerView used as a picker. An item whose center lies between two lines around the middle
 * slot is marked selected, and after the finger lifts, the list snaps so that an item lines up
 * with that slot. The slot geometry is measured on layout from the first child's size and the
 * view's size: along the width by default, along the height after setVertical. Each scroll
 * restyles the visible children through a ScrollPickAdapter. After a lift, a task polls the scroll
 * distance every 33 ms until it stops changing, then scrolls by the remainder to the nearest item
 * boundary.
 */
package com.pelviro.story.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.adapter.ScrollPickAdapter;

public class ScrollPickView extends RecyclerView {

    /**
     * -1 until measureSize computes it; each line is measured once.
     */
    private int mFirstLineY = -1; //第一条分割线与顶部的距离
    private int mSecondLineY = -1; //第二条分割线与顶部的距离
    /**
     * Item size along the scroll axis, which is the width when horizontal. It is taken once from
     * the first child and is not measured again for later items.
     */
    private int mItemHeight;
    private int mInitialY;
    /**
     * Sizes are measured only once, so setVertical must be called before the first layout.
     */
    private int orientation = 1; // 1: horizontal, 0: vertical

    private Runnable mSmoothScrollTask;

    public ScrollPickView(@NonNull Context context) {
        this(context, null);
    }

    public ScrollPickView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTask();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        freshItemView();
    }

    public void setVertical() {
        this.orientation = 0;
    }
    private int getOrientation() {
        return this.orientation;
    }

    /**
     * Estimates the scroll distance from the first visible child. Example with mFirstLineY 100 and
     * item 80: a child at position 3 with left -20 gives 100 + 2*80 + 20 = 280. At position 0, the
     * result is just the negated offset.
     */
    private int getScrollYDistance() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return 0;
        }

        View firstVisibleChildView = layoutManager.getChildAt(0);
        if (firstVisibleChildView == null) {
            return 0;
        }
        boolean isH = (getOrientation() == 1);

        int offset = isH ? firstVisibleChildView.getLeft() : firstVisibleChildView.getTop();
        int position = layoutManager.getPosition(firstVisibleChildView);
        return position > 0 ? (mFirstLineY + (position - 1) * mItemHeight) - offset : 0 - offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only UP starts snapping; a cancelled gesture does not.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            processItemOffset();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        measureSize();
    }

    /**
     * Runs on every layout, but fills in each value only once: the item size while it is 0, and
     * the lines while either is -1.
     */
    private void measureSize() {
        if (getChildCount() > 0) {
            boolean isH = (getOrientation() == 1);
            if (mItemHeight == 0) {
                mItemHeight = isH ? getChildAt(0).getWidth() : getChildAt(0).getHeight();
            }

            if (mFirstLineY == -1 || mSecondLineY == -1) {
                // 获取控件高度
                int containerHeight = (isH ? getWidth() : getHeight());
                // Centers the slot: a container of 400 with items of 80 puts the first line at 160
                // and the second at 240.
                mFirstLineY = (containerHeight - mItemHeight) / 2;
                mSecondLineY = mFirstLineY + mItemHeight;

                ScrollPickView.Adapter adapter = getAdapter();
                // With a ScrollPickAdapter and a positive offset, the offset is passed on and
                // freshItemView is not called here; the else branch refreshes directly.
                if (mFirstLineY > 0 && adapter instanceof ScrollPickAdapter) {
                    ((ScrollPickAdapter) adapter).setSelectedItemOffset(mFirstLineY);

                    int firstIdx = ((ScrollPickAdapter) adapter).getFirstIdx();
                    // The scroll is posted so that it runs after this layout pass; the layout
                    // manager must be a LinearLayoutManager.
                    if (firstIdx > 1) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ((LinearLayoutManager)getLayoutManager()).scrollToPositionWithOffset(firstIdx, mFirstLineY);
                            }
                        });
                    }
                }
                else {
                    freshItemView();
                }
            }
        }
    }

    //矫正滚动
    private void processItemOffset() {
        mInitialY = getScrollYDistance();
        // Stores a baseline distance for the task to compare against 33 ms later.
        postDelayed(mSmoothScrollTask, 33);
    }

    private void initTask() {
        mSmoothScrollTask = new Runnable() {
            @Override
            public void run() {
                // Two equal readings taken one interval apart count as stopped; otherwise the
                // baseline is replaced and the check repeats.
                int newY = getScrollYDistance();
                if (mInitialY != newY) {
                    // stop is not done, continue animate
                    mInitialY = getScrollYDistance();
                    postDelayed(mSmoothScrollTask, 33);

                } else if (mItemHeight > 0) {
                    // 已经停止滚动 do offset
                    int offset = mInitialY % mItemHeight;
                    if (offset == 0) return;

                    // Rounds to the nearest boundary. With item 80, an offset of 50 is at least
                    // 40, so the list scrolls forward 30; an offset of 30 scrolls back 30.
                    int dy = 0;
                    if (offset >= mItemHeight / 2) {
                        dy = mItemHeight - offset;
                    } else if (offset < mItemHeight / 2) {
                        dy = - offset;
                    }

                    // Snaps along the same axis that the sizes were measured on.
                    if (getOrientation() == 1)
                        ScrollPickView.this.smoothScrollBy(dy, 0);
                    else
                        ScrollPickView.this.smoothScrollBy(0, dy);
                }
            }
        };
    }

    /**
     * Does nothing unless the adapter is a ScrollPickAdapter.
     */
    private void updateView(View itemView, boolean isSelected) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ScrollPickAdapter) {
            ((ScrollPickAdapter) adapter).updateView(itemView, isSelected);
        }
    }

    //刷新Item状态
    private void freshItemView() {
        boolean isH = (getOrientation() == 1);
        for (int i = 0; i < getChildCount(); i++) {
            float viewTop = isH ? getChildAt(i).getLeft() : getChildAt(i).getTop();
            float viewCenterY = viewTop + mItemHeight / 2.0f;
            updateView(getChildAt(i), mFirstLineY < viewCenterY && viewCenterY < mSecondLineY);
        }
    }

}
