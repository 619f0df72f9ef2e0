/*
 * A RecyclerView picker that highlights the item lying between two center lines, snaps to
 * whole-item positions after a touch, and can advance one item on a timer. Layout caches the item
 * size and the band lines, and every scroll re-marks the centered child through the
 * ScrollPickAdapter. Touch-up runs click detection and then a polling snap task. Auto-advance
 * counts down in Scheduler ticks and pauses while a finger is down.
 */
package com.pelviro.story.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.Scheduler;

public class AutoPickView extends RecyclerView implements Scheduler.Callback{

    /**
     * Size of one item along the scroll axis, which is the width when horizontal and the height
     * when vertical; it is 0 until the first layout with children.
     */
    private int mItemHeight;

    private int mFirstLineY = -1;
    private int mSecondLineY = -1;
    private float mLastX = -1;
    private float mLastY = -1;

    /**
     * Auto-advance interval and the time left before the next step, both counted in the ms values
     * passed to onSchedule; a value of 0 disables auto-advance.
     */
    private int maxScroll = 0;
    private int leftScroll = 0;
    private int touchSlop = 0;
    private boolean isMove = false;
    private OnItemClickListener itemClick = null;
    // 1 lays items out horizontally, 0 vertically
    private int orientation = 1;


    public interface OnItemClickListener {
        void onItemClick(int i);
    }
    public AutoPickView(@NonNull Context context) {
        this(context, null);
    }

    public AutoPickView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPickView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initTask();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        freshItemView();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Returning false disables flinging, so a released drag stops where it is and the snap
        // task starts from that spot.
        return false;
    }

    /**
     * Must be called before the first layout, since measureSize caches the item size and band
     * lines only once.
     */
    public void setVertical() {
        orientation = 0;
    }

    private int getOrientation() {
        return orientation;
    }
    private int getScrollYDistance() {
        LayoutManager layoutManager = getLayoutManager();
        if (null == layoutManager) {
            return 0;
        } else {
            View firstVisibleChildView = layoutManager.getChildAt(0);
            if (null == firstVisibleChildView) {
                return 0;
            }
            boolean isH = getOrientation() == 1;
            int offset = isH ? firstVisibleChildView.getLeft() : firstVisibleChildView.getTop();
            int position = layoutManager.getPosition(firstVisibleChildView);
            // Uses the first visible child's adapter position and leading edge. With mFirstLineY
            // 100, an item size of 100, position 3 and a left edge of -40, the result is 100 +
            // 2*100 + 40 = 340. Position 0 yields just the negated edge.
            return (position > 0 ? mFirstLineY + ((position - 1) * mItemHeight) : 0) - offset;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(maxScroll > 0)
            Scheduler.getInstance().addSchedule(getClass().getName(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Scheduler.getInstance().delSchedule(getClass().getName(), this);
    }
    /**
     * Sets the interval and restarts the countdown; a positive value registers with Scheduler
     * under the class name, and zero or less unregisters.
     */
    public void setAutoScroll(int v) {
        maxScroll = v;
        leftScroll = v;
        if(v > 0) {
            Scheduler.getInstance().addSchedule(getClass().getName(), this);
        } else {
            Scheduler.getInstance().delSchedule(getClass().getName(), this);
        }
    }

    public void setOnItemClick(OnItemClickListener v) {
        itemClick = v;
    }

    private void checkMove(MotionEvent e) {
        float nx = e.getX();
        float ny = e.getY();
        float dx = nx - mLastX;
        float dy = ny - mLastY;
        // Measured from the down point, because mLastX and mLastY are not updated on move; once
        // true, it stays true until the next down.
        isMove = isMove || dx >= touchSlop || dx <= -touchSlop || dy >= touchSlop || dy <= -touchSlop;

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Zeroing the countdown pauses auto-advance while the finger is down, because
                // onSchedule skips when leftScroll is not positive.
                leftScroll = 0;
                mLastX = e.getX();
                mLastY = e.getY();
                isMove = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                checkMove(e);
                // Restoring the full interval resumes auto-advance; the click check runs before
                // the snap is scheduled.
                leftScroll = maxScroll;
                checkItemClick(e);
                processItemOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                checkMove(e);
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        measureSize();
    }

    private void measureSize() {
        if (getChildCount() <= 0) {
            return;
        }
        boolean isH = getOrientation() == 1;
        if (mItemHeight == 0) {
            // 计算Item的高度
            mItemHeight = isH ? getChildAt(0).getWidth() : getChildAt(0).getHeight();
        }
        // The band centers one item in the view: a width of 300 with items of 100 puts the lines
        // at 100 and 200, and both stay fixed after they are first computed.
        if (mFirstLineY == -1 || mSecondLineY == -1) {
            int size = isH ? getWidth() : getHeight();
            // 计算中间分割线1的位置y坐标
            mFirstLineY = (size - mItemHeight) / 2;
            // 计算中间分割线2的位置y坐标
            mSecondLineY = mFirstLineY + mItemHeight;
        }
    }

    private int mInitialY;
    private Runnable mSmoothScrollTask;
    private void processItemOffset() {
        mInitialY = getScrollYDistance();
        postDelayed(mSmoothScrollTask, 33);
    }

    private void initTask() {
        mSmoothScrollTask = new Runnable() {
            @Override
            public void run() {
                // Repeats every 33 ms until two successive samples are equal, which is taken as
                // the drag having stopped.
                int newY = getScrollYDistance();
                if (mInitialY != newY) { // 还在滑动
                    mInitialY = getScrollYDistance();
                    postDelayed(mSmoothScrollTask, 33);
                } else { // 拖动已经停止
                    // 本次移动距离
                    int skipY;
                    if (mItemHeight <= 0) {
                        return;
                    }

                    skipY = mInitialY % mItemHeight;
                    if (skipY == 0) { // 正好是Item整数位
                        return;
                    }

                    // Snaps to the nearer whole item: with an item size of 100, a remainder of 60
                    // scrolls forward 40 and a remainder of 30 scrolls back 30.
                    skipY = skipY >= mItemHeight / 2 ? mItemHeight - skipY : -skipY;
                    if(getOrientation() == 1) {
                        smoothScrollBy(skipY, 0);
                    } else {
                        smoothScrollBy(0, skipY);
                    }

                }
            }
        };
    }

    private void updateView(View itemView, boolean isSelected) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof ScrollPickAdapter) {
            ((ScrollPickAdapter)adapter).updateView(itemView, isSelected);
        }
    }

    private void freshItemView() {
        float itemViewCenterY = 0;
        boolean isH = getOrientation() == 1;
        for (int i = 0; i < getChildCount(); i++) {
            itemViewCenterY = (isH ? getChildAt(i).getLeft() : getChildAt(i).getTop()) + mItemHeight / 2f;
            // A child is selected when its center lies strictly inside the band: with lines at 100
            // and 200 and an item size of 100, a child at 95 has its center at 145 and is
            // selected.
            updateView(getChildAt(i), mFirstLineY < itemViewCenterY && itemViewCenterY < mSecondLineY);
        }
    }

    @Override
    public void onSchedule(int ms) {

        if(maxScroll <= 0)
            return;

        if(mItemHeight <= 0)
            return;

        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getItemCount() <= 1 || layoutManager.getChildCount() == 0) {
            return;
        }
        if(leftScroll <= 0)
            return;
        // Subtracts the elapsed tick. When the countdown runs out, it resets and the list moves
        // one item plus the correction that aligns it to a whole item.
        leftScroll -= ms;
        if(leftScroll <= 0) {
            leftScroll = maxScroll;
            View fv = layoutManager.getChildAt(0);
            if (null == fv) {
                return;
            }
            int skipY = getScrollYDistance() % mItemHeight;
            // With an item size of 100 and a distance of 370, the remainder 70 becomes 30, so the
            // scroll is 130 and lands on 500; a distance of 340 gives 60 and lands on 400.
            skipY = skipY >= mItemHeight / 2 ? mItemHeight - skipY : -skipY;
            if(getOrientation() == 1) {
                skipY = mItemHeight + skipY;
                smoothScrollBy(skipY, 0);
            } else {
                skipY = mItemHeight + skipY;
                smoothScrollBy(0, skipY);
            }
        }
    }

    private void checkItemClick(MotionEvent event) {

        if(isMove)
            return;

        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        if(itemClick == null)
            return;
        int nx = (int) event.getX();
        int ny = (int) event.getY();
        View itemView;
        // Walks children from last to first and reports the first one whose bounds contain the
        // touch point, edges included, by its adapter position.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            itemView = getChildAt(i);
            if (nx < itemView.getLeft() || nx > itemView.getRight()
                    || ny < itemView.getTop() || ny > itemView.getBottom()) {
                continue;
            }
            int position = layoutManager.getPosition(itemView);
            itemClick.onItemClick(position);
            break;
        }
    }
}
