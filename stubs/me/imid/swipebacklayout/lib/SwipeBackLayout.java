// Stand-in for the swipe-back library's layout: a drag from the left edge moves the content and reports it.
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;
    private static final float THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();

        void onScrollToViewReleased();
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int edgeSize;
    /**
     * Starts at 0, so no edge is tracked until setEdgeTrackingEnabled is called, unlike the
     * library's layout, which tracks the left edge by default.
     */
    private int edgeFlags;
    private boolean enabled = true;
    private boolean tracking;
    private boolean dragging;
    private boolean overThreshold;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || content() == null)
            return false;
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled || content() == null)
            return false;
        // The down was already seen by onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN)
            track(ev);
        return tracking || dragging;
    }

    /** Follows one gesture; returns true once it is a drag that this layout takes. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                overThreshold = false;
                tracking = (edgeFlags & EDGE_LEFT) != 0 && downX < edgeSize;
                if (tracking) {
                    content().animate().cancel();
                    for (SwipeListener l : listeners)
                        l.onEdgeTouch(EDGE_LEFT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking)
                    break;
                float dx = ev.getX() - downX;
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging)
                    moveTo(Math.max(0, dx), STATE_DRAGGING);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    release();
                tracking = false;
                dragging = false;
                break;
        }
        return dragging;
    }

    private void moveTo(float x, int state) {
        content().setTranslationX(x);
        float percent = getWidth() > 0 ? Math.min(1f, x / getWidth()) : 0;
        for (SwipeListener l : listeners)
            l.onScrollStateChange(state, percent);
        if (!overThreshold && percent >= THRESHOLD) {
            overThreshold = true;
            for (SwipeListener l : listeners)
                l.onScrollOverThreshold();
        }
    }

    /** Past the threshold the content slides out and the release is reported; else it slides back. */
    private void release() {
        final View view = content();
        // Only the distance decides here, unlike the library, where a rightward fling also sends
        // the view out and a leftward fling brings it back.
        boolean out = view.getTranslationX() >= THRESHOLD * getWidth();
        if (out)
            for (SwipeListener l : listeners)
                l.onScrollToViewReleased();
        // Sliding fully out ends nothing in this stub, whereas the library's layout finishes its
        // activity once the scroll reaches the whole width.
        view.animate().translationX(out ? getWidth() : 0).setDuration(200)
                .setUpdateListener(a -> notifyState(STATE_SETTLING, view))
                .withEndAction(() -> notifyState(STATE_IDLE, view));
    }

    private void notifyState(int state, View view) {
        float percent = getWidth() > 0 ? Math.min(1f, view.getTranslationX() / getWidth()) : 0;
        for (SwipeListener l : listeners)
            l.onScrollStateChange(state, percent);
    }
}
