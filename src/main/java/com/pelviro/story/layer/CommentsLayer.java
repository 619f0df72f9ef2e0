/*
 * One panel that switches among four modes by _type: mode 1 lists comments, modes 2 and 3 list
 * writings under different titles, and mode 4 lists topics. refreshPanel clears the list, stops
 * "comments" audio, sets the empty text, title, confirm image and help icon, then requests data
 * from BookData; comment results come back as CommentList events filtered by type. The confirm
 * button opens the writing screen in mode 1 and otherwise moves between modes. ListenComment
 * events drive voice playback, and _last tracks the playing comment so its row is redrawn when
 * another starts or the audio completes. Scrolling to the bottom requests more at most once per
 * 3000 ms, but not in mode 4.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.BookData;
import com.pelviro.story.data.CComment;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.provider.CommentItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;
import com.pelviro.story.view.ScrollRefreshView;

import java.util.Date;

public class CommentsLayer extends CustomView implements Events.Callback, ScrollRefreshView.Callback, AudioPlayer.CompleteFunc {
    private ScrollRefreshView recyclerView;
    private ListAdapter<CComment, CommentItemProvider.ItemHoder> mAdapter;
    private ViewGroup confirm;
    private TextView txtTitle, txtEmpty;
    private View viewHelp;

    public CommentsLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_comments);
    }

    private void initEvents() {
        BookData.getInstance().events.on(this);
        Events.getInstance().on(this);
        // Registration is what makes onAudioComplete fire; clearEvents removes it again.
        AudioPlayer.getInstance().addCompleteFunc(this);
    }

    private void clearEvents() {
        BookData.getInstance().events.off(this);
        Events.getInstance().off(this);
        AudioPlayer.getInstance().delCompleteFunc(this);
    }

    @Override
    public void onAttached() {
        initEvents();
        refreshPanel();
    }

    @Override
    public void onDetached() {
        clearEvents();
        // Stops this panel's tagged audio on detach so voices do not keep playing after the panel
        // is gone.
        AudioPlayer.getInstance().stopByTag("comments");
    }

    @Override
    protected void initView(View v) {
        txtTitle = v.findViewById(R.id.txt_title);
        txtEmpty = v.findViewById(R.id.txt_empty);
        confirm = v.findViewById(R.id.btn_confirm);
        recyclerView = v.findViewById(R.id.recyclerView);
        viewHelp = v.findViewById(R.id.img_help);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter<>(new CommentItemProvider());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setRefreshCallback(this);
    }

    /**
     * Values outside 1 to 4, including the default 0, make refreshPanel only clear the list and
     * stop audio.
     */
    private int _type;

    @Override
    public void setup(Bundle bundle) {
        _type = bundle.getInt("type", 0);
    }

    private void refreshPanel() {
        // Clearing before the request keeps the previous mode's rows from showing while the new
        // list loads.
        mAdapter.clear();
        AudioPlayer.getInstance().stopByTag("comments");
        switch (_type) {
            case 1:
                txtEmpty.setText("点击右上角的“评论”开始你的评论吧");
                setComment();
                break;
            case 2:
                txtEmpty.setText("点击右上角的“投稿”选择创意主题开始你的创作吧");
                setWriting("创作专区");
                break;
            case 3:
                txtEmpty.setText("没有你的入选信息，点击“投稿”选择 创意主题开始你的创作吧");
                setWriting("历史创作");
                break;
            case 4:
                txtEmpty.setText("");
                setTopic();
                break;
        }
    }

    private void setComment() {
        txtTitle.setText("评论专区");
        viewHelp.setVisibility(View.GONE);
        ((ImageView) confirm.getChildAt(0)).setImageResource(R.drawable.qjkjstory_txt_pl);
        BookData.getInstance().getCommentList(_type, 0);
    }

    private void setWriting(String title) {
        txtTitle.setText(title);
        viewHelp.setVisibility(View.GONE);
        ((ImageView) confirm.getChildAt(0)).setImageResource(R.drawable.qjkjstory_txt_tg);
        BookData.getInstance().getCommentList(_type, 0);
    }

    private void setTopic() {
        txtTitle.setText("投稿中心");
        viewHelp.setVisibility(View.VISIBLE);
        ((ImageView) confirm.getChildAt(0)).setImageResource(R.drawable.qjkjstory_txt_ls);
        BookData.getInstance().getTopicList(_type);
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.btn_confirm, R.id.img_help};
    }

    @Override
    public void onClick(View v) {
        // Clicks that CUtils.click rejects are ignored entirely.
        if (!CUtils.click(v))
            return;
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            switch (_type) {
                case 1: { // 评论专区
                    UI.openWriting(1, "", 0);
                    break;
                }
                case 2:        //创作专区
                case 3: {        //历史创作
                    PlayerInfo.getInstance().saveClick("use9");
                    // From mode 2, confirm goes to 4, and pressing it again goes to 3, not back to
                    // 2.
                    _type = 4;
                    refreshPanel();
                    break;
                }
                case 4: {
                    _type = 3;
                    refreshPanel();
                    break;
                }
            }
        } else if (id == R.id.img_help)
            UI.openHelpTip("help.topic");
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key== BookData.Event.CommentList) {
            CExtra.ListData<CComment> listData = (CExtra.ListData<CComment>) data;
            // Drops lists for another mode, such as a late mode 1 reply arriving after a switch to
            // mode 4.
            if (listData.type != _type)
                return;
            mAdapter.setItemList(listData.list);
            txtEmpty.setVisibility(mAdapter.getItemCount()==0?View.VISIBLE:View.GONE);
        }else if (key==Events.Event.ListenComment) {
            // A repeat event for the comment already playing is ignored so it does not restart; a
            // null payload is ignored too.
            if (data == null||data.equals(_last))
                return;
            // Redraws the previously playing row before switching, so it no longer shows as the
            // current one.
            if (_last!=null)
                mAdapter.notifyItemChanged(_last.getIdx());
            _last = (CComment)data;
            // The "comments" tag ties this playback to the stopByTag calls and to the check in
            // onAudioComplete.
            AudioPlayer.getInstance().playAsync(_last.getVoiceList(), "comments",0);
        }
    }

    @Override
    public void onRefreshTop() {

    }

    private long loadTime = 0L;

    @Override
    public void onRefreshBot() {
        if (_type == 4)
            return;
        // loadTime starts at 0, so the first call passes; later calls within 3000 ms of the last
        // accepted one are dropped.
        long date = (new Date()).getTime();
        if (date - loadTime < 3000L)
            return;
        loadTime = date;
        // The second argument is 2 here, while the mode setters pass 0 for the initial load.
        BookData.getInstance().getCommentList(_type, 2);
    }

    private CComment _last = null;
    @Override
    public void onAudioComplete(String tag) {
        // Completion is ignored when nothing is tracked, and also for tags other than "comments".
        if (_last==null)
            return;
        if (tag.equals("comments")) {
            mAdapter.notifyItemChanged(_last.getIdx());
            // Clearing _last lets the same comment play again on its next ListenComment event.
            _last = null;
        }
    }
}
