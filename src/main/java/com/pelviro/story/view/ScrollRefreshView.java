/*
 * RecyclerView that fires a top or bottom refresh callback while the finger drags past an end of
 * the list. Each move compares the raw y with the previous event. A downward move when the list
 * cannot scroll up calls onRefreshTop; any other move when it cannot scroll down calls
 * onRefreshBot. The callback fires on every such move event rather than once per gesture, and the
 * event still goes on to normal RecyclerView handling.
 */
package com.pelviro.story.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollRefreshView extends RecyclerView {

    /**
     * Raw y of the previous event, in screen coordinates, so it does not depend on where the list
     * sits.
     */
    private float lastY = 0;
    private Callback _callback;
    public interface Callback {
        public void onRefreshTop();
        public void onRefreshBot();
    }

    public ScrollRefreshView(@NonNull Context context) {
        this(context, null);
    }

    public ScrollRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag that starts on a clickable row reaches onTouchEvent without its down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a previous y of 500 and a current y of 520, dy is 20, a pull down,
                // and lastY becomes 520.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A dy of 0 falls to the else branch, so a finger held still at the bottom also
                // calls onRefreshBot.
                if (dy > 0) {
                    if (!this.canScrollVertically(-1)) {
                        //refresh
                        if (_callback != null) {
                            _callback.onRefreshTop();
                        }
                    }
                }
                else {
                    if (!this.canScrollVertically(1)) {
                        //refresh
                        if (_callback != null) {
                            _callback.onRefreshBot();
                        }
                    }
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void setRefreshCallback(Callback cb) {
        _callback = cb;
    }

}
