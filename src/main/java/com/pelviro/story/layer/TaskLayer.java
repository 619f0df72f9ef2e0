/*
 * Displays the player's score and task list, plays a spoken hint and reacts to taps on tasks.
 * onAttached subscribes to TaskData and PlayerInfo and requests the task list, which arrives later
 * as a TaskList event and is pushed into the adapter. Tapping a finished task requests its award,
 * whose TaskAward event shows the award and reloads the list. Tapping an unfinished task plays a
 * reminder or starts a share, depending on its type. All hint audio uses the "TaskTip" tag, so
 * onDetached can stop it.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.TaskAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CTask;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.data.TaskData;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;
import java.util.Locale;

public class TaskLayer extends CustomView implements Events.Callback {

    private ImageView imgBg;
    private ImageView imgScore;
    private TextView txtScore;
    private RecyclerView recyclerView;
    private TaskAdapter mAdapter;

    public TaskLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_task);
    }

    private void initEvents() {
        TaskData.getInstance().events.on(this);
        PlayerInfo.getInstance().events.on(this);
    }

    private void clearEvents() {
        TaskData.getInstance().events.off(this);
        PlayerInfo.getInstance().events.off(this);
    }

    private void refreshScore() {
        // The score goes through CUtils.limitNum rather than being shown raw; this runs again on
        // every PlayerInfo event.
        txtScore.setText(CUtils.limitNum(PlayerInfo.getInstance().getScore()));
    }

    @Override
    public void onAttached() {
        UI.setImgUrl(imgScore, StoryData.getInstance().getConfig("icon_jifen"));
        refreshScore();
        initEvents();
        // Subscribing first means a TaskList event raised by this request reaches onEvent.
        TaskData.getInstance().taskList();
        String voice = StoryData.getInstance().getConfig("voice_task");
        // An empty config value means no intro clip; otherwise any current audio is stopped before
        // the task hint starts.
        if (!voice.isEmpty()) {
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playAsync(voice, "TaskTip", 0);
        }
    }

    @Override
    public void onDetached() {
        clearEvents();
        AudioPlayer.getInstance().stopByTag("TaskTip");
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.btn_duihuan};
    }

    @Override
    protected void initView(View view) {
        imgBg = view.findViewById(R.id.task_bg);
        imgScore = view.findViewById(R.id.img_score);
        txtScore = view.findViewById(R.id.txt_score);
        recyclerView = view.findViewById(R.id.recyclerView);
        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new TaskAdapter(mContext, new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows whose object is not a CTask ignore the tap.
                Object obj = mAdapter.getObject(position);
                if (obj instanceof CTask) {
                    CTask task = (CTask) obj;
                    if (task.getStatus() == 2) {//已完成领取奖励
                        // The award result comes back as a TaskAward event, handled in onEvent.
                        TaskData.getInstance().taskAward(task.getId(), task.getIntro());
                    } else if (task.getStatus() == 1) {//未完成
                        // Types 2, 4 and 5 share one reminder clip, type 3 picks a numbered clip,
                        // type 6 starts a share, and any other type does nothing.
                        switch (task.getType()) {
                            case 2:
                            case 4:
                            case 5:
                                AudioPlayer.getInstance().playAsync("http://cdn.story.example/data/sound/common/remind_task.mp3", "TaskTip", 0);
                                break;
                            case 3:
                                // The clip number is hasNum + 1, so a task with hasNum 2 plays
                                // clip 3; Locale.US keeps the digits ASCII whatever the device
                                // locale.
                                String voice = String.format(Locale.US, "http://cdn.story.example/data/sound/common/remind_sign%d.mp3",
                                        task.getHasNum() + 1);
                                AudioPlayer.getInstance().playAsync(voice, "TaskTip", 0);
                                break;
                            case 6:
                                // The share story id is reset to 0 first, and the share event is
                                // emitted only when both the image and the text are non-empty.
                                StoryData.getInstance().setShareStoryId(0);
                                String img = task.getShareImg();
                                String txt = task.getShareTxt();
                                if (!img.isEmpty() && !txt.isEmpty()) {
                                    Events.getInstance().emit(Events.Event.ShareStory, UI.getShare( 0,txt, img));
                                }
                                break;
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        // When CUtils.click returns false, the tap is ignored.
        if (!CUtils.click(v)) {
            return;
        }
        if (v.getId() == R.id.btn_duihuan) {
            UI.openLayer(ShopLayer.class, null);
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key == TaskData.Event.TaskList) {
            ArrayList<CTask> list = TaskData.getInstance().getTaskList();
            mAdapter.setItemList(list);
        } else if (key == TaskData.Event.TaskAward) {
            UI.showAward(mContext, (CExtra.Award) data);
            // Reloading after an award lets the adapter pick up the task statuses as they are
            // after the claim.
            TaskData.getInstance().taskList();
        } else if (key == PlayerInfo.Event.PlayerInfo) {
            refreshScore();
        } else if (key == TaskData.Event.TaskShare) {
            // Every type-6 task in the list from TaskData is set to status 2 without waiting for a
            // new TaskList. Its row then counts as finished, and a tap requests its award.
            ArrayList<CTask> list = TaskData.getInstance().getTaskList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType()==6){
                    list.get(i).setStatus(2);
                }
            }
            mAdapter.setItemList(list);
        }
    }
}
