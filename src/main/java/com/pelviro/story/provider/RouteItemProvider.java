/*
 * Binds a list of CRoute entries in two layouts. Entries with story id 0 use the bottom layout and
 * show only their node name. Other entries use the route item layout: a title, an optional spacer,
 * and the node's choices from a JSON array, drawn either as text rows or as image tiles with a
 * status frame. viewType, the holder constructor and setData all split on the same story-id test,
 * and each relies on the others because a type-0 holder only has txtDesc. Tapping a route item
 * shows a hint, continues play, or asks to restart the story from that node and then clears the
 * bag.
 */
package com.pelviro.story.provider;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CRoute;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.layer.TipDialog;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseDialog;
import com.pelviro.story.view.StrokeTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteItemProvider implements ListAdapter.IViewProvider<CRoute, RouteItemProvider.ItemHoder> {
    @Override
    public int layoutRes(int viewType) {
        // Type 1 uses the route item layout, and any other type uses the bottom layout.
        return viewType == 1 ? R.layout.qjkjstory_story_route_item : R.layout.qjkjstory_story_route_bot;
    }

    @Override
    public int viewType(@Nullable CRoute itemData) {
        // itemData must not be null here, because its story id is read directly.
        return itemData.getStoryId() == 0 ? 0 : 1;
    }

    @Override
    public RouteItemProvider.ItemHoder onCreateView(View view, final int viewType) {
        return new RouteItemProvider.ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull RouteItemProvider.ItemHoder holder, @Nullable CRoute itemData) {
        holder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull RouteItemProvider.ItemHoder holder) {
    }

    @Override
    public void onDetached(@NonNull RouteItemProvider.ItemHoder holder) {
    }

    /**
     * Only the fields of the holder's own layout are looked up, so a type-0 holder has only
     * txtDesc set and a type-1 holder has every field except txtDesc.
     */
    public static class ItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private StrokeTextView txtTitle;
        private TextView txtDesc;
        private LinearLayout layTxt, layImg;
        private ImageView imgTag;
        private View layBlank;
        private CRoute data;

        private void setData(CRoute route) {
            data = route;
            // This test matches viewType, so this branch only reaches holders built with type 0.
            if (data.getStoryId() == 0) {
                txtDesc.setText(data.getNodeName());
                return;
            }
            // Map type 2 hides the spacer, and every other map type shows it.
            layBlank.setVisibility(data.getMapType() == 2 ? View.GONE : View.VISIBLE);
            txtTitle.setText(data.getNodeName());
            txtTitle.refreshText();
            JSONArray choices = data.getChoices();
            // With no choices, the tag and both choice areas are hidden, and only the title
            // remains.
            if (choices == null) {
                imgTag.setVisibility(View.GONE);
                layTxt.setVisibility(View.GONE);
                layImg.setVisibility(View.GONE);
                return;
            }
            imgTag.setVisibility(View.VISIBLE);
            // Choice type 2 draws image tiles. Any other value, including 0, draws text rows.
            if (data.getChoiceType() == 2) {
                setImgRoute(choices);
            } else {
                setTxtRoute(choices);
            }
        }

        private void setTxtRoute(JSONArray choices) {
            layTxt.setVisibility(View.VISIBLE);
            layImg.setVisibility(View.GONE);
            try {
                // Each choice object must have an int "status" and a string "content". At most as
                // many choices as there are child rows are drawn, and the extra rows are hidden
                // afterwards.
                int len = Math.min(choices.length(), layTxt.getChildCount());
                for (int i = 0; i < len; i++) {
                    JSONObject choice = choices.getJSONObject(i);
                    View lay = layTxt.getChildAt(i);
                    lay.setVisibility(View.VISIBLE);
                    // Status 2 gets the rounded background. Any other status passes 0, which
                    // removes the background.
                    lay.setBackgroundResource(choice.getInt("status") == 2 ? R.drawable.qjkjstory_shape_bg_32_fffef6 : 0);
                    TextView txt = (TextView) ((ViewGroup) lay).getChildAt(1);
                    txt.setText(choice.getString("content"));
                    // The size is set back to 26sp on every bind before UI.checkResize(txt, 18),
                    // so each bind starts from the same size whatever an earlier bind left.
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    UI.checkResize(txt, 18);
                }
                for (int i = len; i < layTxt.getChildCount(); i++) {
                    layTxt.getChildAt(i).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setImgRoute(JSONArray choices) {
            layTxt.setVisibility(View.GONE);
            layImg.setVisibility(View.VISIBLE);
            try {
                int len = Math.min(choices.length(), layImg.getChildCount());
                for (int i = 0; i < len; i++) {
                    JSONObject choice = choices.getJSONObject(i);
                    View lay = layImg.getChildAt(i);
                    if (lay == null) {
                        return;
                    }
                    lay.setVisibility(View.VISIBLE);
                    // In an image tile, child 0 is the picture loaded from "content" with 18dp
                    // corners, and child 1 is the frame chosen by status.
                    ImageView tag = (ImageView) ((ViewGroup) lay).getChildAt(1);
                    tag.setImageResource(choice.getInt("status") == 2 ? R.drawable.qjkjstory_shape_stroke_82c621 : R.drawable.qjkjstory_shape_stroke_d3b198);
                    UI.setImgUrlCorner((ImageView) ((ViewGroup) lay).getChildAt(0), choice.getString("content"), CUtils.dip2px(18));
                }
                for (int i = len; i < layImg.getChildCount(); i++) {
                    layImg.getChildAt(i).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private ItemHoder(@NonNull View view, int viewType) {
            super(view);
            // A type-0 holder is not clickable.
            if (viewType == 0) {
                txtDesc = view.findViewById(R.id.txt_desc);
                return;
            }

            layBlank = view.findViewById(R.id.lay_blank);
            View layItem = view.findViewById(R.id.lay_item);
            txtTitle = layItem.findViewById(R.id.txt_title);

            imgTag = layItem.findViewById(R.id.img_tag);
            layTxt = layItem.findViewById(R.id.txt_answer);
            layImg = layItem.findViewById(R.id.img_answer);
            // Only lay_item receives clicks, not the whole row.
            layItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!CUtils.click(v)) {
                return;
            }
            // Click type -1 only shows an informational dialog telling the player to explore from
            // the story screen.
            if (data.getClickType() == -1) {
                UI.showTipDialog("攻略仅提供选择提示参照，请前往故事界面进行探索", "提示", 0, R.drawable.qjkjstory_txt_qr, 0);
                return;
            }
            // Click type 1 continues the existing playthrough of this story.
            if (data.getClickType() == 1) {
                UI.continuePlay(data.getStoryId());
                return;
            }
            // Any other click type asks the player to confirm restarting from this node, warning
            // that earlier exploration data is cleared.
            TipDialog dialog = UI.showTipDialog("<cv><custom size='26'>是否从这里开始重新探索</custom><br/><custom size='22'>(之前的探索数据会被清除)</custom></cv>", "提示", R.drawable.qjkjstory_txt_qx, R.drawable.qjkjstory_txt_qr, 0);
            dialog.setLeaveListener(new BaseDialog.LeaveListen() {
                @Override
                public void onLeave(BaseDialog.LeaveType type) {
                    // Cancelling or any other leave type does nothing. On confirm, the story
                    // starts at the node's scene mark with noRoute set to 1 and mapId set to this
                    // route's id, and then the bag is cleared.
                    if (type == BaseDialog.LeaveType.LT_Confirm) {
                        CExtra.Play play = new CExtra.Play(0, data.getSceneMark(), 0, 0L);
                        play.noRoute = 1;
                        play.mapId = data.getId();
                        StoryData.getInstance().playStory(data.getStoryId(), play);
                        PlayData.getInstance().clearBag();
                    }
                }
            });
        }
    }
}
