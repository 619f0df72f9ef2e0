/*
 * Touch surface that reports the finger position to a callback as a percentage of its own size,
 * clamped to 0..100 on each axis, and reports release or cancel with zeros. It consumes every
 * touch event. From the first move onward, it asks the parent not to intercept, so scrolling
 * containers leave the drag alone.
 */
package com.pelviro.story.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class DragView extends View {
    /**
     * Last touch position in pixels, relative to this view; it is updated only while a callback is
     * set.
     */
    private int lastX;
    private int lastY;
    private Callback dragFunc;
    private int sx,sy;
    public interface Callback {
        void onDrag(int action, int x, int y);
    }
    public DragView(Context context) {
        super(context);
    }

    public DragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void setDragFunc(Callback func){
        this.dragFunc = func;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragFunc!=null){
                    dragFunc.onDrag(action,0,0);
                }
                // UP and CANCEL carry 0,0 rather than the last position, so the receiver must use
                // the action to tell an end apart from a touch at the corner.
                return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (dragFunc!=null) {
                    this.lastX = (int) event.getX();
                    this.lastY = (int) event.getY();
                    // position as a percentage of the view size
                    int x = Math.max(0, Math.min(lastX *100 / width, 100));
                    // Integer math, clamped per axis: on a 200-pixel width, x 150 gives
                    // 150*100/200 = 75, x -10 gives -5 and clamps to 0, and x 250 gives 125 and
                    // clamps to 100.
                    int y = Math.max(0, Math.min(lastY * 100 / height, 100));
                    dragFunc.onDrag(action,x,y);
                }
                break;
            default:
                break;
        }
        // Returning true, including for DOWN, keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // DOWN alone does not block the parent, so the parent can still intercept until
                // the first move arrives.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
