/*
 * Binds one row of a ranking list from a CRankNode, using one layout for every row. A node with a
 * non-empty player id shows as a player row: head image, name and score, with a highlighted
 * background when the id equals the current player's id. Any other node shows as a book row:
 * cover, title, subtitle and description. Ranks "1" to "3" show medal images, and other ranks show
 * as text. A tap opens the book only for book rankings with a nonzero id.
 */
package com.pelviro.story.provider;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CRankNode;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.CUtils;

import java.util.Locale;

/**
 * Every row uses view type 0 and the same layout, so any holder can be rebound to any node.
 */
public class RankItemProvider implements ListAdapter.IViewProvider<CRankNode, RankItemProvider.ItemHoder> {
    @Override
    public int layoutRes(int viewType) {
        return R.layout.qjkjstory_story_rank_item;
    }

    @Override
    public int viewType(@Nullable CRankNode itemData) {
        return 0;
    }

    @Override
    public ItemHoder onCreateView(View view, final int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder holder, @Nullable CRankNode itemData) {
        holder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder holder) {
    }

    @Override
    public void onDetached(@NonNull ItemHoder holder) {
    }

    /**
     * Looks up its views once in the constructor and keeps the bound node in data, so onClick acts
     * on the row currently shown.
     */
    public static class ItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgHead, imgBook, imgVip, imgRank;
        private TextView txtName, txtScore, txtTitle, txtSub, txtDesc, txtRank;
        /**
         * Stays null until the first setData, which is why onClick checks it.
         */
        private CRankNode data;

        /**
         * Each branch sets the visibility of both alternatives and resets the background, because
         * a recycled holder still carries whatever the previous node left on it.
         */
        private void setData(CRankNode rankNode) {
            data = rankNode;
            imgVip.setVisibility(rankNode.getVipType() != 0 ? View.VISIBLE : View.GONE);
            String playerId = rankNode.getPlayerId();
            // A null or empty player id selects the book layout.
            if (playerId != null && !playerId.isEmpty()) {
                imgHead.setVisibility(View.VISIBLE);
                imgBook.setVisibility(View.GONE);
                UI.setHeadView(imgHead, rankNode.getIcon());
                ((View) txtName.getParent()).setVisibility(View.VISIBLE);
                ((View) txtTitle.getParent()).setVisibility(View.GONE);
                txtName.setText(rankNode.getName());
                txtScore.setText(rankNode.getValue());
                // The grandparent of imgHead is the row container, so the background is swapped
                // there. Only the row whose player id equals PlayerInfo's id gets the highlight
                // drawable.
                if(playerId.equals(PlayerInfo.getInstance().getPlayerId())){
                    ((View) imgHead.getParent().getParent()).setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_fdfdb6);
                } else {
                    ((View) imgHead.getParent().getParent()).setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_fffef6);
                }
            } else {
                imgBook.setVisibility(View.VISIBLE);
                imgHead.setVisibility(View.GONE);
                // Book rows always use the plain background, so a recycled holder that showed the
                // current player does not keep the highlight.
                UI.setImgUrl(imgBook, rankNode.getIcon());
                ((View) imgHead.getParent().getParent()).setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_fffef6);
                ((View) txtName.getParent()).setVisibility(View.GONE);
                ((View) txtTitle.getParent()).setVisibility(View.VISIBLE);
                txtTitle.setText(rankNode.getName());
                txtSub.setText(rankNode.getTitle());
                txtDesc.setText(rankNode.getValue());
            }

            // getRank() must not be null here, because a switch on a null String throws
            // NullPointerException.
            switch (data.getRank()) {
                case "1":
                    imgRank.setImageResource(R.drawable.qjkjstory_rank1);
                    imgRank.setVisibility(View.VISIBLE);
                    txtRank.setVisibility(View.GONE);
                    break;
                case "2":
                    imgRank.setImageResource(R.drawable.qjkjstory_rank2);
                    imgRank.setVisibility(View.VISIBLE);
                    txtRank.setVisibility(View.GONE);
                    break;
                case "3":
                    imgRank.setImageResource(R.drawable.qjkjstory_rank3);
                    imgRank.setVisibility(View.VISIBLE);
                    txtRank.setVisibility(View.GONE);
                    break;
                default:
                    // Example: "12" parses and shows "NO.12". Text such as "12+" or "" fails to
                    // parse, and the raw string is shown unchanged. Locale.US keeps the digits
                    // ASCII.
                    try {
                        int rank = Integer.parseInt(data.getRank());
                        txtRank.setText(String.format(Locale.US, "NO.%d", rank));
                    } catch (Exception e) {
                        txtRank.setText(data.getRank());
                    }
                    imgRank.setVisibility(View.GONE);
                    txtRank.setVisibility(View.VISIBLE);
                    break;
            }
        }

        private ItemHoder(@NonNull View view, int viewType) {
            super(view);
            imgHead = view.findViewById(R.id.img_head);
            imgBook = view.findViewById(R.id.img_book);
            imgVip = view.findViewById(R.id.img_vip);
            imgRank = view.findViewById(R.id.img_rank);
            txtName = view.findViewById(R.id.txt_name);
            txtScore = view.findViewById(R.id.txt_score);
            txtTitle = view.findViewById(R.id.txt_title);
            txtSub = view.findViewById(R.id.txt_sub);
            txtDesc = view.findViewById(R.id.txt_desc);
            txtRank = view.findViewById(R.id.txt_rank);
            // The whole row view is the click target, and the viewType argument is not used.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Player rows, unbound holders and nodes whose rank type is not 1 ignore taps.
            if (data == null || data.getId() == 0 || data.getRankType() != 1) {
                return;
            }
            // When CUtils.click returns false, the tap is dropped.
            if (!CUtils.click(v)) {
                return;
            }
            UI.openBook(data.getId());
        }
    }
}
