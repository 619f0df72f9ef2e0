/*
 * Chapter index for one book. setup stores the book id and asks StoryData for the index. Each
 * StoryIndex event passes through refreshIndex, which replaces or extends the rows, can scroll to
 * the last-listened chapter, and updates the progress header. Pulling at the top or bottom
 * requests more pages, and a loadTime cooldown, counted down by Scheduler ticks, blocks repeated
 * requests. Listeners for player info, StoryData, global events and the scheduler are added on
 * attach and removed on detach. The layer also reloads when the VIP state changes, closes itself
 * on request, and moves the highlight when the playing chapter changes.
 */
package com.pelviro.story.layer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.IndexAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CIndex;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;
import com.pelviro.story.view.ScrollRefreshView;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class IndexLayer extends CustomView implements Events.Callback, ScrollRefreshView.Callback, Scheduler.Callback {

    TextView mTvDesc;
    TextView mTvPec;
    TextView tvTotal;
    ProgressBar mPb;
    private ScrollRefreshView mRecyclerView;

    private IndexAdapter mAdapter;

    private long _bookId;
    /**
     * VIP state from the last time the index was loaded; PlayerInfo events reload the index only
     * when it differs.
     */
    private boolean bVip = false;
    /**
     * Cooldown in milliseconds. While it is positive, onRefreshTop and onRefreshBot send no new
     * page request.
     */
    private int loadTime = 0;

    public IndexLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_chapter);
    }

    @Override
    public void setup(Bundle bundle) {
        // A missing bookId reads as 0, and that id is still used for the request.
        _bookId = bundle.getLong("bookId", 0);
        // 刷新数据
        StoryData.getInstance().indexList(_bookId, 0, true, 0);
    }

    @Override
    public void onAttached() {
        initEvents();
        bVip = PlayerInfo.getInstance().isVip();
        // Renders whatever index StoryData already holds, type 0 with scrolling, so the list is
        // filled before the fresh StoryIndex event arrives.
        refreshIndex(0,null, true);
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    @Override
    protected void initView(View v) {
        mTvDesc = v.findViewById(R.id.txt_desc);
        mTvPec = v.findViewById(R.id.txt_pec);
        tvTotal = v.findViewById(R.id.txt_total);
        mPb = v.findViewById(R.id.progressBar);
        mRecyclerView = v.findViewById(R.id.recyclerView);

        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new IndexAdapter(mContext, new IndexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object item = mAdapter.getObject(position);
                if(item instanceof CIndex){
                    CIndex index = (CIndex) item;
                    // The last-listened chapter record, or null when there is none.
                    CRecord record = StoryData.getInstance().getIndexRecord(false);
                    // A locked chapter shows a tip and is not played.
                    if (index.getReadLock()) {
                        // 锁定状态
                        StoryData.getInstance().indexTip(index.getStoryId(), index.getId());
                    } else if (record != null && index.getId()==record.getChapterId()) {
                        // 最近收听章节
                        StoryData.getInstance().playStory(record.getStoryId(), record.toPlayData());
                    } else {
                        // 指定章节播放
                        CExtra.Play extra = new CExtra.Play(0, index.getStartSceneMark(),0,0);
                        extra.noRoute = 1;
                        // 打开故事
                        StoryData.getInstance().playStory(index.getStoryId(), extra);
                    }
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setRefreshCallback(this);
    }

    private void initEvents() {
        PlayerInfo.getInstance().events.on(this);
        StoryData.getInstance().events.on(this); // 监听章节刷新
        Events.getInstance().on(this); // 监听刷新页面
        // The scheduler entry is keyed by the class name; clearEvents must use the same key to
        // remove it.
        Scheduler.getInstance().addSchedule(this.getClass().getName(), this); // 加载冷却时间
    }

    private void clearEvents() {
        PlayerInfo.getInstance().events.off(this);
        StoryData.getInstance().events.off(this);
        Events.getInstance().off(this);
        Scheduler.getInstance().delSchedule(this.getClass().getName(), this); // 加载冷却时间
    }

    private void refreshIndex(int type,ArrayList<CIndex> addon, boolean jump) {
        // A result has arrived, so the cooldown is cleared and the next pull is allowed at once.
        loadTime = 0; //加载能顺利进行
        StoryData d = StoryData.getInstance();
        ArrayList<CIndex> list = d.getIndexList();

        // 刷新
        switch (type) {
            case 0:
                mAdapter.setItemList(list);
                CRecord record = d.getIndexRecord(false);
                // The scroll places the row whose id matches the record's chapter at the top,
                // offset 0. The search stops at the first match; if no row matches, the list does
                // not move.
                if (record != null && jump) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId() == record.getChapterId()) {
                            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                            // The cast relies on initList having installed a LinearLayoutManager.
                            if (layoutManager != null) {
                                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, 0);
                            }
                            break;
                        }
                    }
                }
                break;
            case 1:
                mAdapter.setItemList(list);
                break;
            case 2:
                mAdapter.insertItemList(addon);
                break;
        }

        // 开始设置
        int hasNum = d.getHasChapterNum();
        int totalNum = d.getTotalChapterNum();
        String desc = d.getIndexDesc();

        mTvDesc.setSelected(true);
        mTvDesc.setText(desc);
        mTvPec.setText(String.format(Locale.US, "%d", hasNum));
        tvTotal.setText(String.format(Locale.US, "/%d", totalNum));
        // Percentage of chapters available. For example, hasNum 3 and totalNum 12 give 3*100f/12 =
        // 25. A total of 0 yields 0 instead of dividing by zero.
        mPb.setProgress(totalNum>0?(int)(hasNum * 100f / totalNum ):0);
    }

    @Override
    public void onSchedule(int deltaTime) {
        // The cooldown counts down only while positive. For example, 3000 with 1000 ms ticks
        // reaches 0 after three ticks.
        if (loadTime > 0) {
            loadTime -= deltaTime;
        }
    }

    @Override
    public void onRefreshTop() {
        // 在加载
        if (loadTime > 0) return;
        CBook book = StoryData.getInstance().getBook(_bookId);
        if (book == null) {
            return;
        }
        // The top pull passes 2 and the bottom pull passes 1 as the indexList mode. The 3000 ms
        // cooldown starts only when StoryData reports that the request was sent.
        boolean ret = StoryData.getInstance().indexList(book.getId(), 2, true, 0);
        if (ret) {
            loadTime = 3000;
        }
    }

    @Override
    public void onRefreshBot() {
        // 在加载
        if (loadTime > 0) return;
        CBook book = StoryData.getInstance().getBook(_bookId);
        if (book == null) {
            return;
        }
        boolean ret = StoryData.getInstance().indexList(book.getId(), 1, true,  0);
        if (ret) {
            loadTime = 3000;
        }
    }

    private void refreshRecord() {
        // Nothing changes unless a chapter is currently loaded in PlayData.
        CIndex pIndex = PlayData.getInstance().getIndex();
        if (pIndex == null) {
            return;
        }
        CRecord lastRecord = StoryData.getInstance().getIndexRecord(false);
        CRecord record = CRecord.fromIndex(pIndex);
        // The playing chapter becomes the stored record. Both the previous record's row and the
        // new one are redrawn, so the highlight moves from one to the other.
        StoryData.getInstance().setIndexRecord(record);
        if (lastRecord != null) {
            mAdapter.refreshIndex(lastRecord.getChapterId());
        }
        mAdapter.refreshIndex(record.getChapterId());
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key == StoryData.Event.StoryIndex) {
            CExtra.ListData<CIndex> index = (CExtra.ListData<CIndex>)data;
            refreshIndex(index.type, index.list, index.jump);
        } else if (key == PlayerInfo.Event.PlayerInfo) {
            // Reloads the index only when the VIP state differs from the one last loaded with.
            if (bVip == PlayerInfo.getInstance().isVip()) return;
            CBook book = StoryData.getInstance().getBook(_bookId);
            if (book == null) {
                return;
            }
            // The cached VIP state is updated before the reload, so repeated PlayerInfo events
            // with the same state do not refetch.
            bVip = PlayerInfo.getInstance().isVip();
            StoryData.getInstance().indexList(_bookId, 0, true, 0 );
        } else if (key == Events.Event.CloseUI) {
            // CloseUI carries a target class; only a matching event closes this layer through the
            // activity.
            if (this.getClass().equals(data)) {
                mContext.backClose();
            }
        } else if (key == Events.Event.RefreshIndex) {
            PlayData d = PlayData.getInstance();
            // Playback updates for other books are ignored, so this book's stored record is never
            // replaced by another story's chapter.
            if (d.getStoryId() != _bookId) {
                return;
            }
            refreshRecord();
        }
    }
}
