/*
 * Renders four kinds of CComment rows in one ListAdapter: data types 1 and 2 share the comment
 * layout, type 3 uses the writing layout, type 4 the topic layout, and a null item the bottom
 * layout. viewType maps the data to a layout, the ItemHoder constructor looks up only the views
 * that layout has, and setData fills only those, so the three switches must stay in step. Clicks
 * expand text, toggle likes, start voice playback, share or open writing, some of them by raising
 * Events.
 */
package com.pelviro.story.provider;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.BookData;
import com.pelviro.story.data.CComment;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.spine.SpineView;
import com.pelviro.story.spine.bounds.RawBounds;

import java.util.Locale;

public class CommentItemProvider implements ListAdapter.IViewProvider<CComment, CommentItemProvider.ItemHoder> {
    /**
     * Fields not looked up for a view type stay null; each setData branch touches only the fields
     * found by its matching constructor branch.
     */
    public static class ItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CComment data;
        private FrameLayout layBg;
        private ImageView imgTxt;
        private ImageView imgTag;
        private ImageView imgMark;
        private ImageView imgIcon;
        private ImageView imgVip;
        private ImageView imgVoice;
        private ImageView imgLike;
        private TextView txtTopic;
        private TextView txtArea;
        private TextView txtSec;
        private TextView txtDesc;
        private TextView txtView;
        private TextView txtLike;
        private TextView txtName;
        private TextView txtTime;
        private ViewGroup layVoice;
        private SpineView spineEff;
        private View arrow;

        public void setData(CComment d) {
            data = d;
            // Null items map to view type 0, whose holder looked up no views, so returning here
            // avoids touching them.
            if (data == null) {
                return;
            }
            int type = data.getType();
            // Type 1 hides the topic and area labels, type 2 shows them, type 3 shows the topic
            // and puts the creation time in the name label, and type 4 fills the topic card. Any
            // other type binds nothing.
            switch (type) {
                case 1:
                    setCommon();
                    setAllItem();
                    setComment();
                    break;
                case 2:
                    setCommon();
                    setAllItem();
                    setWriting1();
                    break;
                case 3:
                    setCommon();
                    setWriting2();
                    break;
                case 4:
                    setTopic();
                    break;
            }
        }

        /**
         * A like state of 1 shows the like icon in colour and any other state shows it grey; then
         * the count text is refreshed.
         */
        private void refreshLike() {
            if (data.getLikeState() == 1) {
                UI.setImageNormal(imgLike);
            } else {
                UI.setImageGray(imgLike);
            }
            txtLike.setText(data.getLikeNum());
        }

        /**
         * Resets the voice icon to the still image, undoing the animation started by a voice
         * click.
         */
        public void stopPlay() {
            imgVoice.setImageResource(R.drawable.qjkjstory_vtip);
        }

        private void setCommon() {
            String playerId = data.getPlayerId();
            // The bubble behind the voice row gets one background for the current player's own
            // items and another for everyone else's.
            if (playerId.equals(PlayerInfo.getInstance().getPlayerId())) {// 自己
                ((View) layVoice.getParent()).setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_ffffd7);
            } else {
                ((View) layVoice.getParent()).setBackgroundResource(R.drawable.qjkjstory_shape_bg_16_fffef6);
            }
            // Runs on every bind, so a recycled holder does not keep a previous item's playing
            // animation.
            stopPlay();
            txtView.setText(data.getViewNum());
            txtSec.setText(String.format(Locale.US, "%ds", data.getSec()));
            txtDesc.setText(data.getContent());
            refreshLike();
            int markType = data.getMarkType();
            // A positive mark type loads a matching pair of images whose names end in that number,
            // e.g. 3 gives img_mark3 and txt_mark3. Otherwise both are INVISIBLE, which keeps
            // their space.
            if (markType > 0) {// 显示对应的标记
                imgTag.setVisibility(View.VISIBLE);
                imgMark.setVisibility(View.VISIBLE);
                // 根据标记类型设置头像和状态的样式
                UI.setImgUrl(imgTag, String.format(Locale.US, "http://cdn.example/data/mark/img_mark%d.png", markType));
                UI.setImgUrl(imgMark, String.format(Locale.US, "http://cdn.example/data/mark/txt_mark%d.png", markType));
            } else {
                imgTag.setVisibility(View.INVISIBLE);
                imgMark.setVisibility(View.INVISIBLE);
            }
        }

        private void setAllItem() {
            txtName.setText(data.getPlayerName());
            // Any nonzero member flag shows the VIP badge; otherwise the badge is GONE and frees
            // its space.
            imgVip.setVisibility(data.getPlayerIsMember() != 0 ? View.VISIBLE : View.GONE);
            UI.setHeadView(imgIcon, data.getPlayerHeadImg());
        }

        private void setComment() {
            txtTopic.setVisibility(View.GONE);
            txtArea.setVisibility(View.GONE);
        }

        private void setWriting1() {
            txtTopic.setVisibility(View.VISIBLE);
            txtTopic.setText(data.getName());
            txtTopic.setBackgroundResource(data.getTopicRes());
            txtArea.setVisibility(View.VISIBLE);
            txtArea.setText(data.getAddress());
        }

        private void setWriting2() {
            txtTopic.setVisibility(View.VISIBLE);
            txtTopic.setText(data.getName());
            // Writing items show the creation time where other items show the player name.
            txtName.setText(data.getCreateTime());
        }

        private void setTopic() {
            // Assumes the title layout's first two children are ImageViews, with the background
            // image first and the icon second.
            UI.setImgUrl((ImageView) layBg.getChildAt(0), data.getBgImg());
            UI.setImgUrl((ImageView) layBg.getChildAt(1), data.getIcon());
            txtDesc.setText(data.getContent());
            ((View) txtDesc.getParent()).setBackgroundResource(data.getTopicRes());
        }

        private void initComment(View view) {
            imgTxt = view.findViewById(R.id.img_txt);
            imgIcon = view.findViewById(R.id.img_icon);
            imgVip = view.findViewById(R.id.img_vip);
            txtArea = view.findViewById(R.id.txt_area);
        }

        /**
         * Shows both the share and off controls, but only share gets a click handler.
         */
        private void initWriting(View view) {
            View layShare = view.findViewById(R.id.lay_share);
            View layOff = view.findViewById(R.id.lay_off);
            layShare.setVisibility(View.VISIBLE);
            layShare.setOnClickListener(this);
            layOff.setVisibility(View.VISIBLE);
        }

        private void initCommon(View view) {
            spineEff = view.findViewById(R.id.spine_eff);
            // Fixed bounds for the spine effect that the like click plays.
            spineEff.setBoundsProvider(new RawBounds(-94, -20, 188, 188));
            imgTag = view.findViewById(R.id.img_tag);
            imgMark = view.findViewById(R.id.mark_txt);
            layVoice = view.findViewById(R.id.lay_voice);
            txtSec = layVoice.findViewById(R.id.txt_sec);
            imgVoice = layVoice.findViewById(R.id.img_voice);
            ViewGroup layDesc = view.findViewById(R.id.lay_desc);
            txtDesc = layDesc.findViewById(R.id.txt_desc);
            arrow = layDesc.findViewById(R.id.img_arrow);
            txtName = view.findViewById(R.id.txt_name);
            txtTopic = view.findViewById(R.id.txt_topic);
            txtView = view.findViewById(R.id.txt_view);
            ViewGroup layLike = view.findViewById(R.id.lay_like);
            imgLike = layLike.findViewById(R.id.img_like);
            txtLike = layLike.findViewById(R.id.txt_like);
            // The voice, description and like rows all route to onClick, which tells them apart by
            // view id.
            layVoice.setOnClickListener(this);
            layDesc.setOnClickListener(this);
            layLike.setOnClickListener(this);
        }

        /**
         * Topic items have no common views; txtDesc and the confirm button are their only
         * looked-up views.
         */
        private void initTopic(View view) {
            View confirm = view.findViewById(R.id.btn_confirm);
            confirm.setOnClickListener(this);
            layBg = view.findViewById(R.id.lay_title);
            txtDesc = view.findViewById(R.id.txt_desc);
        }

        public ItemHoder(@NonNull View itemView, int viewType) {
            super(itemView);
            // View type 0 matches no case, so the bottom item gets no views and no listeners.
            switch (viewType) {
                case 1:
                    initCommon(itemView);
                    initWriting(itemView);
                    break;
                case 2:
                    initTopic(itemView);
                    break;
                case 3:
                    initCommon(itemView);
                    initComment(itemView);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // CUtils.click decides whether the click proceeds; when it returns false nothing
            // happens.
            if (!CUtils.click(v)) {
                return;
            }
            int id = v.getId();
            if (id == R.id.lay_desc) {
                // Toggles on the current line limit: exactly 2 expands to unlimited and flips the
                // arrow upside down, while any other limit collapses to 2 and restores the arrow.
                if (txtDesc.getMaxLines() == 2) {
                    txtDesc.setMaxLines(Integer.MAX_VALUE);
                    arrow.setScaleY(-1);
                } else {
                    txtDesc.setMaxLines(2);
                    arrow.setScaleY(1);
                }
            } else if (id == R.id.lay_share) {
                String img = BookData.getInstance().getShareImg();
                String txt = BookData.getInstance().getShareTxt();
                // Sharing needs both a share image and share text from BookData; if either is
                // empty no event is sent.
                if (img.isEmpty() || txt.isEmpty()) {
                    return;
                }
                Events.getInstance().emit(Events.Event.ShareStory, UI.getShare(0, txt, img));
            } else if (id == R.id.lay_like) {
                // The like state flips locally before RecordData is told, so the icon and count
                // update at once. The effect and the "use6" click record happen only when the item
                // becomes liked, while RecordData gets the new state either way.
                data.switchLike();
                refreshLike();
                if (data.getLikeState() == 1) {
                    PlayerInfo.getInstance().saveClick("use6");
                    UI.setSpineOnce(spineEff, "er_dianzan/eff_dianzan", "animation");
                }
                RecordData.getInstance().likeComment(data.getType(), data.getId(), data.getLikeState());
            } else if (id == R.id.lay_voice) {
                // The resource must be an animation-list for the AnimationDrawable cast to work;
                // the animation runs until stopPlay swaps the image back.
                imgVoice.setImageResource(R.drawable.qjkjstory_animation_vtip);
                AnimationDrawable drawable = (AnimationDrawable) imgVoice.getDrawable();
                drawable.start();
                Events.getInstance().emit(Events.Event.ListenComment, data);
            } else if (id == R.id.btn_confirm) {
                // Opens writing mode 2 prefilled with this topic's name and mark type.
                UI.openWriting(2, data.getName(), data.getMarkType());
            }
        }
    }

    @Override
    public int layoutRes(int viewType) {
        // View type 0 is the bottom layout, 1 the writing layout, 2 the topic layout, and every
        // other value, including 3, the comment layout.
        switch (viewType) {
            case 0:
                return R.layout.qjkjstory_story_bot_item;
            case 1:
                return R.layout.qjkjstory_story_writing_item;
            case 2:
                return R.layout.qjkjstory_story_topic_item;
        }
        return R.layout.qjkjstory_story_comment_item;
    }

    @Override
    public int viewType(@Nullable CComment itemData) {
        if (itemData == null) {
            return 0;
        }
        int type = itemData.getType();
        switch (type) {
            case 3:
                return 1;
            case 4:
                return 2;
        }
        return 3;
    }

    @Override
    public ItemHoder onCreateView(View view, int viewType) {
        return new ItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull ItemHoder viewHolder, @Nullable CComment itemData) {
        viewHolder.setData(itemData);
    }

    @Override
    public void onAttached(@NonNull ItemHoder viewHolder) {

    }

    @Override
    public void onDetached(@NonNull ItemHoder viewHolder) {

    }
}
