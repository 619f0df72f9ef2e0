/*
 * Binds one page of a scroll picker from a CRank: a title, a strip of range tabs and a nested
 * vertical list of CRankNode rows drawn by RankItemProvider. The highlighted tab is the one whose
 * range type equals rank.getRange(). Tapping a tab calls RecordData.rankList with the page's id
 * and that tab's range. The nested adapter is created the first time a page view is bound and
 * reused after that, with a new copy of the node list on each bind.
 */
package com.pelviro.story.provider;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.data.CRangeNode;
import com.pelviro.story.data.CRank;
import com.pelviro.story.data.CRankNode;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.view.StrokeTextView;

import java.util.ArrayList;

public class RankListProvider implements ScrollPickAdapter.IViewProvider<CRank> {
    @Override
    public int resLayout() {
        return R.layout.qjkjstory_story_list_layer;
    }

    @Override
    public void onBindView(@NonNull View view, @Nullable CRank rank, boolean isSelected) {
        // A null rank leaves the view as it was.
        if (rank == null) {
            return;
        }
        final int type = rank.getId();
        // The page view is tagged with the rank id.
        view.setTag(type);
        TextView txtTitle = view.findViewById(R.id.txt_title);
        txtTitle.setText(rank.getTitle());

        ArrayList<CRangeNode> rangeNodes = rank.getRangeNodes();
        LinearLayout tabs = view.findViewById(R.id.lay_tabs);
        // getRangeNodes() must not return null. An empty list hides the whole tab strip.
        if (rangeNodes.isEmpty()) {
            tabs.setVisibility(View.GONE);
        } else {
            tabs.setVisibility(View.VISIBLE);
            // The number of tabs shown is limited by both counts. For example, 4 tab slots and 2
            // range nodes show slots 0 and 1, and the second loop hides slots 2 and 3.
            int len = Math.min(tabs.getChildCount(), rangeNodes.size());
            for (int i = 0; i < len; i++) {
                FrameLayout group = (FrameLayout) tabs.getChildAt(i);
                // Each tab slot is a FrameLayout whose first child is the StrokeTextView.
                // refreshText is called after setText.
                StrokeTextView tv = (StrokeTextView) group.getChildAt(0);
                group.setVisibility(View.VISIBLE);
                CRangeNode rangeNode = rangeNodes.get(i);
                final int range = rangeNode.getRangeType();
                group.setBackgroundResource(range == rank.getRange() ? R.drawable.qjkjstory_bot_g : R.drawable.qjkjstory_bot_y1);
                tv.setText(rangeNode.getName());
                tv.refreshText();
                // type and range are final locals, so each listener captures its own tab's range.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RecordData.getInstance().rankList(type, range);
                    }
                });
            }
            for (int i = len; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).setVisibility(View.GONE);
            }
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A RecyclerView without an adapter has not been bound before, so it gets its layout
        // manager and adapter here, one time only.
        if (adapter == null) {
            Context context = recyclerView.getContext();

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            ListAdapter<CRankNode, RankItemProvider.ItemHoder> listAdapter = new ListAdapter<>(new RankItemProvider());
            recyclerView.setAdapter(listAdapter);

            // The list handed to the adapter is a new ArrayList, separate from the rank's own
            // list.
            listAdapter.setItemList(new ArrayList<>(rank.getRankNodes()));
        } else {
            ListAdapter<CRankNode, RankItemProvider.ItemHoder> listAdapter = (ListAdapter) adapter;
            listAdapter.setItemList(new ArrayList<>(rank.getRankNodes()));
        }
    }

    /**
     * Selection does not change how a page looks.
     */
    @Override
    public void updateView(@NonNull View view, boolean isSelected) {

    }
}
