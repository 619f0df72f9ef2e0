/*
 * Home screen list. Attaching builds the list, registers listeners, checks the rest state and
 * requests a popup tip. A StoryList event fills the rows and triggers the config, last-record and
 * red-point requests. A config event may keep the screen lit. A PopupTip event builds an
 * ImageDialog. Scheduler ticks add up play time and show the rest screen once the player enters
 * rest. onResume refreshes red points and the last record for logged-in users.
 */
package com.pelviro.story.layer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CMainRow;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.provider.MainItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainLayer extends CustomView implements Events.Callback, Scheduler.Callback {

    private View backTop;
    private RecyclerView mRecyclerView;
    private ListAdapter<CMainRow, MainItemProvider.MainItemHoder> mAdapter;

    public MainLayer(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_main_content);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        backTop = rootView.findViewById(R.id.btn_top);
    }

    @Override
    public void onResume() {
        if (PlayerInfo.getInstance().isLogin()) {
            PlayerInfo.getInstance().redPoints(0);
            StoryData.getInstance().lastRecord();
        }
    }

    private void initEvents() {
        StoryData.getInstance().events.on(this);
        RecordData.getInstance().events.on(this);
        Events.getInstance().on(this);
        // Play-time ticking is scheduled only when PlayerInfo reports a positive config time.
        // clearEvents removes the schedule whatever that value is.
        if (PlayerInfo.getInstance().getConfigTime() > 0) {
            Scheduler.getInstance().addSchedule(this.getClass().getName(), this);
        }
        // homeList is requested only when rows are already cached.
        if (!StoryData.getInstance().getRowList().isEmpty()) {
            StoryData.getInstance().homeList();
        }
    }

    private void clearEvents() {
        StoryData.getInstance().events.off(this);
        RecordData.getInstance().events.off(this);
        Events.getInstance().off(this);
        Scheduler.getInstance().delSchedule(this.getClass().getName(), this);
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setRecycleChildrenOnDetach(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter<>(new MainItemProvider());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The back-to-top button is visible only when the list cannot scroll further down.
                // It is updated on scroll-state changes only.
                backTop.setVisibility(recyclerView.canScrollVertically(1) ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void checkSleep() {
        // The rest screen is shown at once when initPlayTime(true) returns false.
        if (!PlayerInfo.getInstance().initPlayTime(true)) {
            UI.showRest(true);
        }
    }

    @Override
    public void onSchedule(int deltaTime) {
        // No play time is added while already resting.
        if (PlayerInfo.getInstance().isInRest()) {
            return;
        }

        // Time is counted only while isFront() reports true.
        if (PlayerInfo.getInstance().isFront()) {
            PlayerInfo.getInstance().addPlayTime(deltaTime);
        }

        // The second check catches the switch into rest caused by the addPlayTime above. The rest
        // time is saved and the rest screen is shown once at that point.
        if (PlayerInfo.getInstance().isInRest()) {
            PlayerInfo.getInstance().saveRestTime();
            UI.showRest(true);
        }
    }

    private void checkList() {

    }

    @Override
    protected int[] getClicks() {
        return new int[] {
                R.id.btn_top
        };
    }

    @Override
    public void onAttached() {
        // initList runs before initEvents, so mAdapter exists before any listener can call
        // setItemList.
        initList();
        initEvents();
        checkSleep();
        // The popup request's reply arrives as a RecordData PopupTip event, which onEvent turns
        // into an ImageDialog.
        RecordData.getInstance().popupTip(1,0);
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    public void onClick(View v) {
        if (!CUtils.click(v)) return;
        if (v.getId() == R.id.btn_top) {
            mRecyclerView.scrollToPosition(0);
            // The button is hidden directly, because the scroll listener only reacts to
            // scroll-state changes.
            backTop.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key == StoryData.Event.StoryList) {
            // Each StoryList event also requests the base config, the "banner.home.top" config,
            // the last record and red points, then shows the cached rows.
            StoryData.getInstance().baseConfig();
            StoryData.getInstance().storyConfig("banner.home.top");
            StoryData.getInstance().lastRecord();
            PlayerInfo.getInstance().redPoints(0);
            ArrayList<CMainRow> list = StoryData.getInstance().getRowList();
            mAdapter.setItemList(list);
        } else if (key == StoryData.Event.StoryConfig) {
            // The screen is kept lit only for the "base_config" payload when always_display is
            // "1".
            if (data.equals("base_config") && "1".equals(StoryData.getInstance().getConfig("always_display"))) {
                UI.lighton();
            }
        } else if (key == RecordData.Event.PopupTip) {
            try {
                ImageDialog dialog = new ImageDialog(mContext);
                // popupImg, btnImg and jumpType are required: a missing one throws JSONException,
                // which the catch below swallows, and no dialog is shown. voiceUrl is optional,
                // and a missing or null bizId leaves the jump book at 0.
                dialog.setup(((JSONObject)data).getString("popupImg"),((JSONObject)data).getString("btnImg"));
                if(!((JSONObject)data).isNull("voiceUrl")) {
                    dialog.setVoice(((JSONObject) data).getString("voiceUrl"));
                }
                long jumpBook = 0;
                if(!((JSONObject)data).isNull("bizId")) {
                    jumpBook = ((JSONObject) data).getLong("bizId");
                }
                dialog.setJump(((JSONObject)data).getInt("jumpType"), jumpBook);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key == Events.Event.NeedRest) {
            UI.showRest(true);
        } else if (key == Events.Event.CheckSleep) {
            // CheckSleep only asks PlayerInfo to re-check play time; unlike NeedRest, it shows
            // nothing here.
            PlayerInfo.getInstance().checkPlayTime();
        }
    }
}
