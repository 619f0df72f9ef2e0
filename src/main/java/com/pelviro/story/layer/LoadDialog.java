/*
 * Loading overlay with a looping Spine animation. Showing it starts a Scheduler countdown of
 * loadTime, 8000 ms. The overlay stays invisible for the first second, and during that second
 * touches pass through to the activity. When the countdown drops below zero the dialog closes
 * itself. Dismissing removes the schedule and calls UI.clearLoad.
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelviro.story.R;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.spine.SpineView;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

public class LoadDialog extends BaseDialog implements Scheduler.Callback {
    /**
     * Milliseconds left before the dialog closes itself; reset to loadTime on every show.
     */
    private int lastTime;
    private int loadTime = 8000;
    private View root;
    public LoadDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_load_dialog);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        root = rootView;
        SpineView spine = rootView.findViewById(R.id.spine_role);
        UI.setSpineLoop(spine, "er_jiazaiya/eff_jiazaiya", "animation");
        // Starts invisible; onSchedule reveals it after the first second.
        root.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        lastTime = loadTime;
        Scheduler.getInstance().addSchedule(this.getClass().getName(), this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Scheduler.getInstance().delSchedule(this.getClass().getName(), this);
        UI.clearLoad();
    }

    @Override
    public void onSchedule(int deltaTime) {
        lastTime -=  deltaTime;
        // With loadTime 8000, the overlay becomes visible once lastTime drops below 7000, which
        // means more than 1000 ms of ticks have passed.
        root.setVisibility(lastTime < loadTime - 1000 ? View.VISIBLE : View.INVISIBLE);
        // For example, after ticks totalling more than 8000 ms lastTime is negative and the dialog
        // closes through onClickClose.
        if (lastTime < 0) {
            close();
        }
    }

    public void close() {
        this.onClickClose();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // While the overlay is still hidden, each touch is also sent to the activity, so the
        // screen underneath keeps responding during short loads.
        if (lastTime >= loadTime - 1000) {
            mContext.dispatchTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
