/*
 * RecyclerView layout manager that keeps a single line of children as an endless loop.
 * onLayoutChildren lays items out with fill, starting from the first child's place. scrollBy adds
 * items at the far edge, shifts all children and recycles those that leave the view. Positions
 * wrap modulo the item count, so every adapter position comes round again. Every child is placed
 * through addItem, which adds, measures and lays it out along the line, aligned to the start
 * padding of the cross axis. Scrolling is always consumed in full, since the line has no ends.
 */
package com.pelviro.story.manager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out in a row (or column) that never ends: after the last item comes the first
 * again, in both directions. Children stay in order from the start edge, and getPosition gives
 * each one's adapter position.
 */
public class LoopLayoutManager extends RecyclerView.LayoutManager {

    /**
     * RecyclerView.HORIZONTAL gives a row; any other value lays out a column.
     */
    private final int orientation;

    public LoopLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    private boolean isH() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        // With one item or none there is nothing to loop, so scrolling is off in that direction.
        return isH() && getItemCount() > 1;
    }

    @Override
    public boolean canScrollVertically() {
        return !isH() && getItemCount() > 1;
    }

    private int start(View v) {
        return isH() ? getDecoratedLeft(v) : getDecoratedTop(v);
    }

    private int end(View v) {
        return isH() ? getDecoratedRight(v) : getDecoratedBottom(v);
    }

    /**
     * The far limit in the parent's coordinates: width or height minus the end padding. fill
     * covers up to it, and children past it are recycled.
     */
    private int space() {
        return isH() ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
    }

    /**
     * The near limit: the start padding. A fresh layout places the first item here, and children
     * ending before it are recycled.
     */
    private int startSpace() {
        return isH() ? getPaddingLeft() : getPaddingTop();
    }

    /**
     * Adds the item at position with its start edge at offset (atEnd) or its end edge at offset.
     */
    private View addItem(RecyclerView.Recycler recycler, int position, int offset, boolean atEnd) {
        View v = recycler.getViewForPosition(position);
        if (atEnd) {
            addView(v);
        } else {
            // Index 0 keeps the children ordered from the start edge. scrollBy relies on that
            // order when it reads the first and last child.
            addView(v, 0);
        }
        measureChildWithMargins(v, 0, 0);
        int size = isH() ? getDecoratedMeasuredWidth(v) : getDecoratedMeasuredHeight(v);
        // When prepending, the item is placed so that its end meets offset. Example: a 100 px item
        // added before a child starting at 40 gets s = -60 and spans -60 to 40.
        int s = atEnd ? offset : offset - size;
        if (isH()) {
            layoutDecoratedWithMargins(v, s, getPaddingTop(), s + size, getPaddingTop() + getDecoratedMeasuredHeight(v));
        } else {
            layoutDecoratedWithMargins(v, getPaddingLeft(), s, getPaddingLeft() + getDecoratedMeasuredWidth(v), s + size);
        }
        return v;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // A new layout keeps the first child's position and offset.
        int position = 0;
        int offset = startSpace();
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            // max guards a position of -1, and % count brings the position back into range after
            // the adapter shrank. Example: a first child at 7 with 5 items restarts at 2.
            position = Math.max(getPosition(first), 0) % count;
            offset = start(first);
        }
        // All children are scrapped before filling, so fill can take the same views back from the
        // recycler instead of binding new ones.
        detachAndScrapAttachedViews(recycler);
        fill(recycler, position, offset);
    }

    /**
     * Adds items from position at offset towards the end edge until it is covered.
     */
    private void fill(RecyclerView.Recycler recycler, int position, int offset) {
        int count = getItemCount();
        // Stops once the end edge is covered or after one full round, so a short list is never
        // repeated within the view. Example: 3 items of 100 px from offset -50 in a 400 px view
        // cover -50 to 250, then the loop stops.
        for (int i = 0; i < count && offset < space(); i++) {
            offset = end(addItem(recycler, (position + i) % count, offset, true));
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int count = getItemCount();
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        // At most one round of items is added, so empty items cannot loop forever.
        View last = getChildAt(getChildCount() - 1);
        View first = getChildAt(0);
        // Before shifting, items are appended while the last child's end, moved by delta, would
        // fall short of the far edge. Example: the last child ends at 380 in a 400 px view and
        // delta is 50; since 330 < 400, the next position is added at 380.
        for (int i = 0; i < count && delta > 0 && end(last) - delta < space(); i++) {
            last = addItem(recycler, (getPosition(last) + 1) % count, end(last), true);
        }
        // Mirror case for a backward scroll. The position before the first child wraps to count -
        // 1 at 0, and items are prepended while the first child's start, moved by -delta, would
        // leave a gap after the start padding.
        for (int i = 0; i < count && delta < 0 && start(first) - delta > startSpace(); i++) {
            first = addItem(recycler, (getPosition(first) - 1 + count) % count, start(first), false);
        }
        if (isH()) {
            // Content moves against delta: scrolling by +50 shifts every child 50 px towards the
            // start.
            offsetChildrenHorizontal(-delta);
        } else {
            offsetChildrenVertical(-delta);
        }
        // Children that left the visible area are recycled.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (end(v) <= startSpace() || start(v) >= space()) {
                removeAndRecycleView(v, recycler);
            }
        }
        // The whole delta is reported as used, so the loop never stops at an end.
        return delta;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }
}
