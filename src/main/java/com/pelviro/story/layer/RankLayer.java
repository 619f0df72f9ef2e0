/*
 * Shows a horizontally scrolling picker of two rank boards with a row of dot indicators beneath
 * it. Scrolling to a board highlights its dot, enables swipe-back only on the first board, and
 * requests the board's data if it is not cached yet. Replies arrive as RecordData events:
 * StoryRanks fills board 1 from a plain array, and RankList fills a board from an object that
 * carries range info. Parsed boards are cached in _rankMap by rank type, then by range type, and
 * pushed into the adapter at index rankType - 1.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.data.CRangeNode;
import com.pelviro.story.data.CRank;
import com.pelviro.story.data.CRankNode;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.provider.RankListProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;
import com.pelviro.story.view.ScrollPickView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankLayer extends CustomView implements Events.Callback, ScrollPickAdapter.OnScrollListener {

    private ScrollPickAdapter<CRank> mAdapter;
    private LinearLayout rankIdx;
    /**
     * Zero-based index of the highlighted dot; -1 before the first scroll.
     */
    private int selected = -1;
    private int _range = 0;
    /**
     * The outer key is the rank type, which is the 1-based board number, and the inner key is the
     * range type. A board counts as loaded once its rank type has any entry, whatever the range.
     */
    private HashMap<Integer, HashMap<Integer,  CRank>> _rankMap = new HashMap<Integer, HashMap<Integer, CRank>>();

    public RankLayer(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_rank_layer);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        rankIdx = rootView.findViewById(R.id.picker_idx);
        ScrollPickView rankPickView = rootView.findViewById(R.id.rank_picker);
        LinearLayoutManager layoutManager  = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rankPickView.setLayoutManager(layoutManager);
        ScrollPickAdapter.ScrollPickAdapterBuilder<CRank> rankBuilder = new ScrollPickAdapter.ScrollPickAdapterBuilder<>();
        rankBuilder.setOnScrolledListener(this);
        rankBuilder.setItemViewProvider(new RankListProvider());
        mAdapter = rankBuilder.build();
        rankPickView.setAdapter(mAdapter);

        ArrayList<CRank> list = new ArrayList<>();
        // Placeholder boards for types 1 and 2; replies later replace them through changeItem at
        // index rankType - 1.
        list.add(CRank.initRank(1));
        list.add(CRank.initRank(2));

        _initPickIdx(list.size());

        mAdapter.setItemList(list);
    }

    private void _initPickIdx(int size){
        // The layout already holds one dot, and the loop copies its layout params for the rest. A
        // size of 2 adds one dot; a size of 1 adds none.
        ImageView v0 = (ImageView) rankIdx.getChildAt(0);
        for(int i=1; i<size; ++i) {
            ImageView v = new ImageView(mContext);
            v.setLayoutParams(v0.getLayoutParams());
            v.setImageResource(R.drawable.qjkjstory_shape_circle_b58a6a);
            rankIdx.addView(v);
        }
    }

    private void _setPickIdx(int pos) {
        // The previous dot is restored to its plain color and size before the new one is
        // highlighted.
        if (selected!=-1) {
            ImageView v = (ImageView) rankIdx.getChildAt(selected);
            v.setImageResource(R.drawable.qjkjstory_shape_circle_b58a6a);
            v.setScaleX(1f);
            v.setScaleY(1f);
        }
        // pos is the 1-based rank type taken from the view tag, so pos 2 highlights child 1.
        selected = pos-1;
        ImageView v= (ImageView) rankIdx.getChildAt(selected);
        v.setImageResource(R.drawable.qjkjstory_shape_circle_e7ba80);
        v.setScaleX(1.4f);
        v.setScaleY(1.4f);
        // Swipe-back is enabled only while board 1 is shown.
        mContext.setSwipeBackEnable(pos==1);

        if(!_rankMap.containsKey(pos)){  //加载数据
            long time = new Date().getTime();
            // A request goes out only when the last one was more than 3000 ms ago, and each reply
            // resets loadTime to 0. Example: if board 2 is requested at 10000 and the user moves
            // to board 1 at 11000 before any reply, board 1 is skipped (1000 is not over 3000) and
            // is only requested when it is scrolled to again.
            if(time-loadTime>3000) {
                loadTime = time;
                // Board 1 is loaded through storyRanks; every other board goes through rankList
                // with its board number and 0.
                if(pos==1) RecordData.getInstance().storyRanks();
                else RecordData.getInstance().rankList(pos, 0);
            }
        }
    }

    @Override
    public void onScrolled(View view) {
        // Untagged views are ignored; a tagged view's tag must be an Integer board number.
        if(view.getTag()==null)return;
        _setPickIdx((int) view.getTag());
    }

    private void initEvents(){
        RecordData.getInstance().events.on(this);
    }

    private void clearEvents(){
        RecordData.getInstance().events.off(this);
    }

    @Override
    public void onAttached() {
        initEvents();
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    private void refreshRankList(Object data) {
        try {
            HashMap<Integer, CRank> rangeMap = null;
            JSONObject obj = (JSONObject) data;
            // rankType picks the board and currentRangeType picks the cache slot, so a second
            // reply for the same pair replaces the earlier CRank.
            int rankType = obj.getInt("rankType");
            int rangeType = obj.getInt("currentRangeType");
            if (_rankMap.containsKey(rankType)) rangeMap = _rankMap.get(rankType);
            else {
                rangeMap = new HashMap<Integer, CRank>();
                _rankMap.put(rankType, rangeMap);
            }
            CRank rank = CRank.initRank(rankType);
            rank.setRange(rangeType);
            ArrayList<CRankNode> rankNodes = rank.getRankNodes();

            JSONArray rankList = obj.getJSONArray("rankList");
            Gson gson = new Gson();
            for (int i = 0; i < rankList.length(); ++i) {
                // Each element is read back as a JSON string and mapped to CRankNode by Gson. Rank
                // positions come from the data itself, unlike story ranks.
                CRankNode node = gson.fromJson(rankList.getString(i), CRankNode.class);
                node.setRankType(rankType);
                rankNodes.add(node);
            }
            // The range list is optional; without it the board has no range nodes.
            if (!obj.isNull("rankRangeList")) {
                ArrayList<CRangeNode> rangeNodes = rank.getRangeNodes();
                JSONArray rangeList = obj.getJSONArray("rankRangeList");
                for (int i = 0; i < rangeList.length(); ++i) {
                    rangeNodes.add(gson.fromJson(rangeList.getString(i), CRangeNode.class));
                }
            }

            rangeMap.put(rangeType, rank);
            // For example, rankType 2 replaces adapter item 1.
            mAdapter.changeItem(rankType - 1, rank);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshStoryRanks(Object data) {
        try {
            HashMap<Integer, CRank> rangeMap = null;
            // Story ranks always go to board 1, range 0.
            int rankType = 1;
            int rangeType = 0;
            if (_rankMap.containsKey(rankType)) rangeMap = _rankMap.get(rankType);
            else {
                rangeMap = new HashMap<Integer, CRank>();
                _rankMap.put(rankType, rangeMap);
            }
            CRank rank = CRank.initRank(rankType);
            ArrayList<CRankNode> rankNodes = rank.getRankNodes();

            // data must be a JSONArray; any other type throws, the exception is caught below, and
            // nothing is cached.
            JSONArray rankList = (JSONArray) data;
            Gson gson = new Gson();
            for (int i = 0; i < rankList.length(); ++i) {
                CRankNode node = gson.fromJson(rankList.getString(i), CRankNode.class);
                node.setRankType(rankType);
                // Ranks follow array order: element 0 gets rank 1.
                node.setRank(i + 1);
                rankNodes.add(node);
            }

            rangeMap.put(rangeType, rank);
            mAdapter.changeItem(rankType - 1, rank);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long loadTime = 0;
    @Override
    public void onEvent(Object key, Object data) {
        if(key== RecordData.Event.RankList){
            // Resetting loadTime on every reply lets the next uncached board load without waiting
            // out the 3-second window.
            loadTime = 0;
            refreshRankList(data);
        } else if(key== RecordData.Event.StoryRanks){
            loadTime = 0;
            refreshStoryRanks(data);
        }
    }
}
