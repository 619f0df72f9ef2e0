/*
 * Builds the home list for ListAdapter from CMainRow items. Each row's RowType ordinal is its view
 * type, which picks one of five layouts and, in MainItemHoder, one init method that finds views
 * and wires clicks. A holder has fields for every row type but fills only those of its own type,
 * and setData runs the matching set method, so a holder must be bound only to rows of the type it
 * was created for. Top and Tip holders subscribe to StoryData and PlayerInfo events while attached
 * and refresh their avatar, red dots, marquee or banners from them.
 */
package com.pelviro.story.provider;

import android.graphics.Color;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.CImg;
import com.pelviro.story.data.CMainRow;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.layer.FeatureLayer;
import com.pelviro.story.layer.HistoryLayer;
import com.pelviro.story.layer.LabelsLayer;
import com.pelviro.story.layer.RankLayer;
import com.pelviro.story.layer.TaskLayer;
import com.pelviro.story.layer.UserCenterLayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.manager.LoopLayoutManager;
import com.pelviro.story.spine.SpineView;
import com.pelviro.story.spine.bounds.RawBounds;
import com.pelviro.story.view.AutoPickView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页 item 提供者
 */
public class MainItemProvider implements ListAdapter.IViewProvider<CMainRow, MainItemProvider.MainItemHoder> {

    @Override
    public int layoutRes(int viewType) {
        // Maps the view type back through RowType.values(), so it must be a valid ordinal; each
        // listed constant has its own layout.
        switch (CMainRow.RowType.values()[viewType]) {
            case Top:
                return R.layout.qjkjstory_story_content_item_top;
            case Title:
                return R.layout.qjkjstory_story_content_item_title;
            case Bot:
                return R.layout.qjkjstory_story_content_item_bot;
            case Tip:
                return R.layout.qjkjstory_story_content_item_tip;
            case Book:
                return R.layout.qjkjstory_story_content_item_row;
        }
        return -1;
    }

    @Override
    public int viewType(@Nullable CMainRow itemData) {
        if (itemData == null)
            return -1;
        // The type's ordinal is the view type, which layoutRes and the holder constructor turn
        // back into a RowType.
        return itemData.getType().ordinal();
    }

    @Override
    public MainItemHoder onCreateView(View view, int viewType) {
        return new MainItemHoder(view, viewType);
    }

    @Override
    public void onBindView(@NonNull MainItemHoder holder, @Nullable CMainRow itemData) {
        holder.setData(itemData);
    }

    /**
     * Pairs with onDetached so each holder listens to events only while its view is attached.
     */
    @Override
    public void onAttached(@NonNull MainItemHoder holder) {
        //顶部和广告位需要刷新
        holder.initEvents();
    }

    @Override
    public void onDetached(@NonNull MainItemHoder holder) {
        //顶部和广告位需要刷新
        holder.clearEvents();
    }

    //首页各类行
    public static class MainItemHoder extends RecyclerView.ViewHolder implements View.OnClickListener, AutoPickView.OnItemClickListener, Events.Callback {

        /**
         * Border views of a Book row, both shown only when the row asks for a border.
         */
        private View bd1, bd2;
        /**
         * layGn and layFl are the feature and welfare buttons of the Top row; layBook1 and
         * layBook2 are the two book cells of a Book row.
         */
        private ViewGroup layGn, layFl, layBook1, layBook2;
        /**
         * Found in both the Top and Tip layouts. Top shows or hides it by VIP status, while Tip
         * makes it clickable and may replace its image from the banner config.
         */
        private ImageView imgVip;
        private ImageView imgHead;
        private ImageView imgVoice;
        //滚动条
        private TextView txtMarquee;
        /**
         * The row bound last; it is null until the first setData, which initEvents and clearEvents
         * check for.
         */
        private CMainRow data;
        private AutoPickView bgPicker;
        /**
         * Banner entries parsed in setTip; onItemClick indexes into this list by picker position.
         */
        private ArrayList<CImg> banners = new ArrayList<>();
        private View vBG;
        private TextView txtTitle, txtMore;
        private long bookId1, bookId2;
        private ImageView imgBook2, imgBook1;

        /**
         * Runs the init method for this row type once, so only that layout's views are looked up
         * and its clicks registered.
         */
        private MainItemHoder(@NonNull View view, int viewType) {
            super(view);
            switch (CMainRow.RowType.values()[viewType]) {
                case Top:
                    initTop(view);
                    break;
                case Title:
                    initTitle(view);
                    break;
                case Bot:
                    initBot(view);
                    break;
                case Tip:
                    initTip(view);
                    break;
                case Book:
                    initBook(view);
                    break;
            }

        }

        /**
         * Dispatches on the bound row's type; each set method uses views that only its own init
         * method found.
         */
        private void setData(CMainRow d) {
            data = d;
            switch (data.getType()) {
                case Top:
                    setTop();
                    break;
                case Title:
                    setTitle();
                    break;
                case Bot:
                    setBot();
                    break;
                case Tip:
                    setTip();
                    break;
                case Book:
                    vBG.setBackgroundColor(Color.parseColor(data.getColor()));
                    boolean isLeftLong = false;
                    boolean isRightLong = false;
                    CBook b1 = data.getBook1();
                    CBook b2 = data.getBook2();
                    //2本书籍存在，才比较字符串长度
                    if (b1 != null && b2 != null) {
                        //查找左边的文本栏
                        TextView txtLeft = (TextView) layBook1.getChildAt(1);
                        // Both names are measured with the left name view's paint and against the
                        // left cell's layout width, so both cells are treated as sharing text
                        // style and width.
                        TextPaint paint = txtLeft.getPaint();
                        //获取左边书籍布局宽度
                        int maxWidth = layBook1.getLayoutParams().width;
                        // Example: with a width of 200 px, a left name of 150 px and a right name
                        // of 260 px, the right name wraps, so the left name gets a trailing
                        // newline to take a second line too. If both names fit or both overflow,
                        // neither is padded.
                        float wLeft = paint.measureText(b1.getName());
                        float wRight = paint.measureText(b2.getName());
                        //左边小，右边大时，左边强制换行
                        if (wLeft <= maxWidth && wRight > maxWidth) {
                            isLeftLong = true;
                        }
                        //左边大，右边小时，右边强制换行
                        else if (wLeft > maxWidth && wRight <= maxWidth) {
                            isRightLong = true;
                        }
                    }
                    // A null book hides its cell, so a row with one book shows only that cell.
                    setBook(layBook1, b1, isLeftLong);
                    setBook(layBook2, b2, isRightLong);
                    bd1.setVisibility(data.isBorder() ? View.VISIBLE : View.GONE);
                    bd2.setVisibility(data.isBorder() ? View.VISIBLE : View.GONE);
                    break;
            }
        }

        //刷新播放滚动条
        private void refreshMarquee() {
            // A null record leaves the marquee and the voice icon as they were. The marquee is
            // focused at the end because a TextView marquee scrolls only while it has focus or is
            // selected.
            String txtRecord = StoryData.getInstance().getTxtRecord();
            if (txtRecord == null)
                return;
            //播放中
            if (StoryData.getInstance().isPlayService()) {
                // While the play service runs, the record gets the now-playing prefix and the icon
                // switches to the playing drawable. Otherwise the no-history placeholder is shown
                // as is, any other record gets the continue prefix, and the play drawable is
                // shown.
                txtMarquee.setText(String.format("正在播放：%s", txtRecord));
                imgVoice.setImageResource(R.drawable.qjkjstory_v1);
            } else {
                //没听过 继续上次
                if (txtRecord.equals("暂无播放记录，快开始探索吧~"))
                    txtMarquee.setText(txtRecord);
                else
                    txtMarquee.setText(String.format("继续上次：%s", txtRecord));
                imgVoice.setImageResource(R.drawable.qjkjstory_story_play);
            }
            //控制跑马灯
            txtMarquee.requestFocus();
        }

        /**
         * Shows each red dot when PlayerInfo.checkRedPoint returns nonzero for its key, 2 for the
         * feature button and 3 for welfare. The dot is child 2 of layGn and child 1 of layFl, so
         * those layouts must keep that child order.
         */
        private void refreshRed() {
            //功能图标
            layGn.getChildAt(2).setVisibility(PlayerInfo.getInstance().checkRedPoint(2) == 0 ? View.GONE : View.VISIBLE);
            //福利图标
            layFl.getChildAt(1).setVisibility(PlayerInfo.getInstance().checkRedPoint(3) == 0 ? View.GONE : View.VISIBLE);
        }


        private void refreshHead() {
            Log.d("MAIN_ITEM", "===========refresh head ========" + imgHead + "   " + PlayerInfo.getInstance().getHeadImg());
            // The VIP badge is toggled here as well, so both follow each head or player update.
            UI.setHeadView(imgHead, PlayerInfo.getInstance().getHeadImg());
            //顶部VIP
            imgVip.setVisibility(PlayerInfo.getInstance().isVip() ? View.VISIBLE : View.GONE);
        }

        /**
         * Refreshes the whole Top row from shared state; it runs on bind and again on every
         * attach.
         */
        private void setTop() {
            //刷新头像
            refreshHead();
            //刷新小红点
            refreshRed();
            //刷新滚动条
            refreshMarquee();
        }

        /**
         * An empty list hides the picker rather than showing an empty carousel; otherwise the
         * picker is shown and handed the current list.
         */
        private void showBanners() {
            if (banners.isEmpty()) {
                //隐藏广告页
                bgPicker.setVisibility(View.GONE);
                return;
            }
            bgPicker.setVisibility(View.VISIBLE);
            //更新广告数据
            mAdapter.setItemList(banners);
        }

        //广告位
        private ScrollPickAdapter<CImg> mAdapter;

        //设置广告位
        private void setTip() {
            // A missing or empty config returns before banners is cleared, so the old banners
            // stay. A parse error is logged and the banners shown are the entries read before it.
            try {
                // jump_type 1 更新VIP图标，其他跳转故事书籍
                String json = StoryData.getInstance().getConfig("banner.home.top");
                if (json == null || json.isEmpty())
                    return;
                //解析
                JSONArray ja = new JSONArray(json);
                // Cleared only once the config parses as an array, so a malformed string throws
                // before this point and the previous banners are shown again.
                banners.clear();
                for (int k = 0; k < ja.length(); ++k) {
                    JSONObject jo = ja.getJSONObject(k);
                    int jumpType = jo.getInt("jump_type");
                    // A jump_type of 1 only sets the VIP icon image and adds no banner. Every
                    // other type becomes a CImg of jump_story_id and pic, which onItemClick opens
                    // as a book.
                    if (jumpType == 1) {
                        //VIP图标更新
                        UI.setImgUrl(imgVip, jo.getString("pic"));
                        continue;
                    }
                    banners.add(new CImg(jo.getLong("jump_story_id"), jo.getString("pic")));
                }
                showBanners();
            } catch (Exception e) {
                e.printStackTrace();
                showBanners();
            }
        }

        private void setTitle() {
            // The more link appears only for status 1, and its click opens this row's book list.
            txtMore.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.GONE);
            txtTitle.setText(data.getName());
            vBG.setBackgroundColor(Color.parseColor(data.getColor()));
        }

        //设置书籍布局的图标和文本
        private void setBook(ViewGroup vgBook, CBook b, boolean isMultiLine) {
            if (b == null) {
                vgBook.setVisibility(View.GONE);
                return;
            }
            vgBook.setVisibility(View.VISIBLE);
            //左边icon
            ViewGroup vgIcon = (ViewGroup) vgBook.getChildAt(0);
            ImageView imgIcon = (ImageView) vgIcon.getChildAt(0);
            UI.setImgUrl(imgIcon, b.getIcon());
            UI.playAnimation(imgIcon, R.anim.qjkjstory_animation_book);
            //左边角标
            View tv = vgIcon.getChildAt(1);
            tv.setVisibility(View.GONE);
            //左边文本
            TextView txtName = (TextView) vgBook.getChildAt(1);
            // The trailing newline gives a short name a blank second line, matching the height of
            // its wrapping neighbour.
            txtName.setText(isMultiLine ? b.getName() + "\n" : b.getName());
        }

        private void setBot() {
            txtTitle.setText(data.getName());
        }

        /**
         * Ids whose view is absent from the layout are skipped.
         */
        private void initClicks(View view, int[] ids) {
            //注册点击事件
            for (int id : ids) {
                View v = view.findViewById(id);
                if (v == null)
                    continue;
                v.setOnClickListener(this);
            }
        }

        //顶部
        private void initTop(View view) {
            // Sets up the looping character animation with touch scaling and fixed bounds.
            SpineView spineRole = view.findViewById(R.id.spine_role);
            spineRole.setTouchScale(true);
            spineRole.setBoundsProvider(new RawBounds(-123.0, 0.0, 246.0, 246.0));
            UI.setSpineLoop(spineRole, "er_maomi/eff_maomi", "animation");
            //淡入显示
            spineRole.setAlpha(0);
            // Fades from 0 to 1 over 600 ms, once for each holder creation.
            spineRole.animate().alpha(1).setDuration(600);
            imgVip = view.findViewById(R.id.img_vip);
            imgHead = view.findViewById(R.id.img_head);
            imgVoice = view.findViewById(R.id.img_voice);
            //滚动条
            txtMarquee = view.findViewById(R.id.txt_marquee);
            layGn = view.findViewById(R.id.lay_gn);
            layFl = view.findViewById(R.id.lay_fl);
            //点击事件
            layGn.setOnClickListener(this);
            layFl.setOnClickListener(this);
            txtMarquee.setOnClickListener(this);
            //设置点击事件
            initClicks(view, new int[]{R.id.img_head, R.id.img_type, R.id.img_like, R.id.img_rank});
        }

        private void initTitle(View view) {
            vBG = view.findViewById(R.id.layout_bg);
            txtTitle = view.findViewById(R.id.txt_title);
            txtMore = view.findViewById(R.id.txt_more);
            int[] ids = new int[]{R.id.txt_more};
            initClicks(view, ids);
        }

        private void initTip(View view) {
            imgVip = view.findViewById(R.id.img_vip);
            imgVip.setOnClickListener(this);
            // Banner taps arrive through AutoPickView's own item listener at onItemClick, not
            // through view clicks.
            bgPicker = view.findViewById(R.id.bg_picker);
            //点击事件 自设监听
            bgPicker.setOnItemClick(this);
            //布局管理器
            LoopLayoutManager layoutManager = new LoopLayoutManager(RecyclerView.HORIZONTAL);
            bgPicker.setLayoutManager(layoutManager);
            //适配器
            mAdapter = new ScrollPickAdapter.ScrollPickAdapterBuilder<CImg>()
                    .setItemViewProvider(new ImgItemProvider()).build();
            // Each banner is drawn by ImgItemProvider, and the adapter is filled later by
            // showBanners.
            bgPicker.setAdapter(mAdapter);
            //设置自动滚动
            bgPicker.setAutoScroll(5000);
        }

        private void initBook(View view) {
            vBG = view.findViewById(R.id.layout_bg);
            layBook1 = view.findViewById(R.id.layout_book1);
            layBook2 = view.findViewById(R.id.layout_book2);
            bd1 = view.findViewById(R.id.border_left);
            bd2 = view.findViewById(R.id.border_right);
            //行所有布局 都是点击事件
            int[] ids = new int[]{R.id.layout_book1, R.id.layout_book2};
            // Each book cell is clickable as a whole.
            initClicks(view, ids);
        }

        private void initBot(View view) {
            //底部老故事
            txtTitle = view.findViewById(R.id.txt_title);
        }

        @Override
        public void onClick(View v) {
            // Returns early when CUtils.click rejects this click.
            if (!CUtils.click(v))
                return;
            int id = v.getId();
            //头像点击
            if (id == R.id.img_head) {
                UI.openLayer(UserCenterLayer.class, null);
            }
            //按标签点击
            else if (id == R.id.img_type) {
                UI.openLayer(LabelsLayer.class, null);
            }
            //收藏点击
            else if (id == R.id.img_like) {
                // Opens the favourites list as list type 1 with id 1.
                UI.openBookList(1, 1L, "我的收藏");
            }
            //故事排行点击
            else if (id == R.id.img_rank) {
                UI.openLayer(RankLayer.class, null);
            }
            //功能图标点击
            else if (id == R.id.lay_gn) {
                UI.openLayer(FeatureLayer.class, null);
            }
            //福利图标点击
            else if (id == R.id.lay_fl) {
                UI.openLayer(TaskLayer.class, null);
            }
            //VIP点击
            else if (id == R.id.img_vip) {
                UI.openPayDialog();
            }
            //更多
            else if (id == R.id.txt_more) {
                // List type 2 takes the title row's own id and name.
                UI.openBookList(2, data.getId(), data.getName());
            }
            //滚动条
            else if (id == R.id.txt_marquee) {
                // Tapping the marquee opens the player while playing, otherwise the history layer.
                if (StoryData.getInstance().isPlayService())
                    UI.openPlay(null);
                else
                    UI.openLayer(HistoryLayer.class, null);
            } else if (id == R.id.layout_book1) {
                // Both cells record the same click key before opening their book.
                PlayerInfo.getInstance().saveClick("use1");
                UI.openBook(data.getBook1().getId());
            } else if (id == R.id.layout_book2) {
                PlayerInfo.getInstance().saveClick("use1");
                UI.openBook(data.getBook2().getId());
            }
        }

        @Override
        public void onItemClick(int position) {
            // Guards against positions outside banners, which a config update can shrink.
            if (position < 0 || position >= banners.size())
                return;
            CImg img = banners.get(position);
            UI.openBook(img.getId());
        }

        //广告位 和顶部刷新数据
        public void initEvents() {
            // There is nothing to register before the first bind.
            if (data == null)
                return;
            //非顶部和广告位
            boolean isTop = data.getType() == CMainRow.RowType.Top;
            boolean isTip = data.getType() == CMainRow.RowType.Tip;
            if (!isTop && !isTip)
                return;
            //拉起时候 刷新头像
            if (data.getType() == CMainRow.RowType.Top) {
                // Runs again on each attach because the holder stops listening while detached and
                // may have missed updates.
                setTop();
            }
            //监听数据事件
            StoryData.getInstance().events.on(this);
            // The holder itself is the callback, so clearEvents must remove it to stop a detached
            // holder from receiving events.
            PlayerInfo.getInstance().events.on(this);
        }

        //广告位 和顶部刷新数据
        public void clearEvents() {
            // Uses the same type filter as initEvents, so only holders that subscribed
            // unsubscribe.
            if (data == null)
                return;
            //非顶部和广告位
            boolean isTop = data.getType() == CMainRow.RowType.Top;
            boolean isTip = data.getType() == CMainRow.RowType.Tip;
            if (!isTop && !isTip)
                return;
            //取消监听
            StoryData.getInstance().events.off(this);
            PlayerInfo.getInstance().events.off(this);
        }

        @Override
        public void onEvent(Object key, Object d) {
            // Every event from both sources reaches this method, and each branch checks the row
            // type so that Top and Tip holders react only to their own.
            if (key == StoryData.Event.StoryRecord) {//播放记录更新
                if (data.getType() == CMainRow.RowType.Top)
                    //刷新滚动条
                    refreshMarquee();
            } else if (key == PlayerInfo.Event.RedPoint) {//小红点刷新
                if (data.getType() == CMainRow.RowType.Top)
                    //刷新小红点
                    refreshRed();
            } else if (key == StoryData.Event.StoryConfig) {
                //配置更新
                if (data.getType() == CMainRow.RowType.Tip && d.equals("banner.home.top"))
                    //刷新广告位
                    setTip();
            } else if (key == PlayerInfo.Event.SaveHead) {
                // Head saves and general player updates both refresh the avatar and the VIP badge.
                if (data.getType() == CMainRow.RowType.Top)
                    //刷新主页面头像
                    refreshHead();
            } else if (key == PlayerInfo.Event.PlayerInfo) {
                if (data.getType() == CMainRow.RowType.Top)
                    //刷新主页面头像
                    refreshHead();
            }
        }
    }

}
