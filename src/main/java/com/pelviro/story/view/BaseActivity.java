/*
 * Base screen for the app's activities: it inflates a subclass layout, wires its click ids, adds
 * left-edge swipe-to-close, and keeps the screen on for a set time after the last touch. Lifecycle
 * hooks keep a view count balanced, emit CheckIntent and CheckSleep events, and register the
 * activity with Scheduler for a per-tick countdown. Teardown goes through checkClear, so dialogs
 * are dismissed and the schedule removed once, whichever of backClose, a finishing onPause or
 * onDestroy comes first.
 */
package com.pelviro.story.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.pelviro.story.R;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity implements View.OnClickListener, Scheduler.Callback {

    private boolean _checkVip = true;
    /**
     * Keep-screen-on time left and the full span it resets to, counted in the ms values passed to
     * onSchedule; a maxTime of 0 or less never keeps the screen on.
     */
    private int lightTime = 0;
    private int maxTime = 0;
    private boolean _isClose = false;
    private boolean _isClear = false;
    private HashMap<String, Dialog> dialogMap = new HashMap<>();
    public void setCheckVip() {
        _checkVip = true;
    }

    /**
     * Only records the dialog under its key and replaces any earlier entry; it does not call show.
     */
    public void showDialog(String key, Dialog d) {
        dialogMap.put(key, d);
    }
    public void hideDialog(String key, Dialog d) {
        if(d == null)
            return;
        // Removes the entry only when the stored dialog equals d, so an older dialog cannot drop a
        // newer one under the same key; the dialog is not dismissed here.
        if(dialogMap.containsKey(key)&& d.equals(dialogMap.get(key))) {
            dialogMap.remove(key);
        }
    }
    public boolean hasDialog(String key) {
        return dialogMap.containsKey(key);
    }
    private void clearDialog() {
        if(dialogMap.isEmpty())
            return;
        for(Dialog d : dialogMap.values()) {
            d.dismiss();
        }
        dialogMap.clear();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        UI.fixDensity(this);
        int BSD_MODE = Settings.Global.getInt(getContentResolver(),"com.xxun.is_special_screen",0);
        // The theme is applied before super.onCreate so that it is in place when the window is
        // created.
        if (BSD_MODE == 1 || UI.isSpecialScreen()) {
            setTheme(R.style.AppBSDTheme);
        }
        super.onCreate(savedInstanceState);
        UI.clearLoad();
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                // Closes as soon as a reported scroll fraction reaches 0.5; backClose ignores
                // repeat calls.
                if (scrollPercent >= 0.5)
                    backClose();
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
            }

            @Override
            public void onScrollOverThreshold() {

            }

            @Override
            public void onScrollToViewReleased() {
                backClose();
            }
        });

        Events.getInstance().emit(Events.Event.CheckIntent, getIntent());

        Scheduler.getInstance().addSchedule(getLocalClassName(), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        checkClear();
    }

    public void refreshWakeTime() {
        maxTime = StoryData.getInstance().getDisplayTime();
        lightTime = maxTime;
    }
    @Override
    protected void onResume() {
        super.onResume();

        UI.topShow(this);

        // Paired with the -1 in onPause so that the count tracks resumed screens.
        PlayerInfo.getInstance().addViewCount( 1);

        Events.getInstance().emit(Events.Event.CheckSleep, null);

        refreshWakeTime();

        if (maxTime > 0)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    @Override
    protected void onPause() {
        super.onPause();

        PlayerInfo.getInstance().addViewCount(-1);


        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cleanup runs as soon as a finishing activity pauses, which is earlier than onDestroy;
        // checkClear keeps it from running twice.
        if(isFinishing()) {
            checkClear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new one.
        setIntent(intent);

        Events.getInstance().emit(Events.Event.CheckIntent, intent);
    }

    public void init(int layerId) {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View mLayout = inflater.inflate(layerId, null, false);

        View btClose = mLayout.findViewById(R.id.close);
        if(btClose != null)
            btClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!CUtils.click(null, false))
                        return;

                    backClose();
                }
            });

        // initView receives the inflated tree before the click ids are wired and before
        // setContentView.
        initView(mLayout);

        int[] clicks = getClicks();
        if(clicks != null)
            for(int id : clicks) {
                View v = mLayout.findViewById(id);
                if(v != null) {
                    v.setOnClickListener(this);
                }
            }

        setContentView(mLayout);
    }
    private void checkClear() {
        if(_isClear)
            return;
        _isClear = true;

        onClear();
    }

    /**
     * A subclass override that skips super leaves dialogs open and the activity still registered
     * with Scheduler.
     */
    protected void onClear() {

        clearDialog();
        UI.clearLoad();

        Scheduler.getInstance().delSchedule(getLocalClassName(), this);
    }
    /**
     * Guarded by _isClose: the swipe listener can call this more than once per gesture, but finish
     * runs only once.
     */
    public void backClose() {
        if(_isClose)
            return;
        _isClose = true;

        checkClear();

        finish();
    }

    protected void initView(View view) {

    }

    protected int[] getClicks() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    protected void sendEvent(Bundle bundle) {

        Log.d("ACTIVITY", "==============sendEvent===========" + bundle);
    }


    @Override
    public void onSchedule(int ms) {
        // Counts down only while both values are positive; at zero the flag is cleared and stays
        // off until the next touch-up or resume.
        if(maxTime > 0 && lightTime > 0) {
            lightTime -= ms;
            if(lightTime <= 0) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            // Each finger lift restarts the keep-on countdown, and keeps the screen on again if it had run out.
            lightTime = maxTime;
            if (maxTime > 0)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return super.dispatchTouchEvent(ev);
    }
}
