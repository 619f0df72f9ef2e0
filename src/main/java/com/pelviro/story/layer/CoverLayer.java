/*
 * Shows one book's cover screen. setup selects the book by id and requests its info. onAttached
 * registers the event, audio-complete and scheduler callbacks and arms a three-second countdown.
 * Events then fill in the view: StoryLoaded refreshes the cover and StoryCover hands refreshDetail
 * a JSON payload with share data, intro, score, tags, background images and the comment or writing
 * voice lists. The scheduler tick drives the background picker forward, ListenComment and audio
 * completion track which comment row is playing through _last and holders, and a drag control sets
 * a half-star rating that is recorded on release.
 */
package com.pelviro.story.layer;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.google.gson.Gson;
import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.BookData;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.CComment;
import com.pelviro.story.data.CImg;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.network.HttpRequest;
import com.pelviro.story.provider.BGItemProvider;
import com.pelviro.story.provider.CommentItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;
import com.pelviro.story.view.DragView;
import com.pelviro.story.view.ScrollPickView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverLayer extends CustomView implements Events.Callback, ScrollPickAdapter.OnScrollListener, Scheduler.Callback, DragView.Callback, AudioPlayer.CompleteFunc {
    
    private View backTop;
    private ImageView imgIcon;
    private ProgressBar barScore;
    private TextView txtScore;
    private TextView txtCount;
    private TextView txtDesc;
    private TextView txtMore;
    private LinearLayout layTag;
    private ViewGroup layStep, layEnd, layShare;
    private ViewGroup layComment, layWriting;
    private LinearLayout layList;
    private ViewGroup layOne;
    private ScrollPickView pickView;
    private boolean _voiceFlag;
    private CBook mBook;
    private ScrollView scrollView;
    private View starView;

    // 评论语音
    private ArrayList<CComment> _comments = new ArrayList<>();
    /**
     * _comments and _writings are filled by _parseComments, which sets each entry's idx to its
     * position in the list.
     */
    private ArrayList<CComment> _writings = new ArrayList<>();
    /**
     * One row holder per entry of the list currently shown, in list order, so
     * holders.get(c.getIdx()) finds the row of comment c; setComments and setWritings rebuild it
     * together with layList.
     */
    private ArrayList<CommentItemProvider.ItemHoder> holders = new ArrayList<>();
    /**
     * Comment whose voice is playing, or null when none; ListenComment compares against it with
     * equals to skip a repeat request.
     */
    private CComment _last = null;
    
    // 滚动动画
    private int autoTime = 0;
    private String _sceneMark = "";
    /**
     * Index of the background item last reported by onScrolled; _scrollToNext targets the item
     * after it.
     */
    private int _selectIdx = 1;
    /**
     * 0 until a tab is built, 1 while comments are listed, 2 while writings are listed;
     * setComments and setWritings return early when already in their own state, and refreshDetail
     * resets it to 0 so the next call always rebuilds.
     */
    private int _type = 0;

    // 评分
    private double _starNum = 0;

    // 背景图片
    private ScrollPickAdapter<CImg> mAdapter;

    // active
    private boolean _visible = true;

    public CoverLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_book_main);
        
        StoryData.getInstance().setLastStoryId(-1);
    }

    @Override
    public void onAttached() {
        HttpRequest.getInstance().recordSave(1001, 0);
        
        initEvents();
        
        // Arms the first auto-scroll; onSchedule subtracts each tick's delta and calls
        // _scrollToNext once the value reaches zero or below.
        autoTime = 3000;
        // The class name is the schedule key; onDetached removes it with the same key.
        Scheduler.getInstance().addSchedule(this.getClass().getName(), this);
        
        // Returns at once if setup found no book.
        refreshCover();
    }

    @Override
    public void onDetached() {
        clearEvents();
        holders.clear();
        
        // Both audio tags are stopped so neither the book voice nor a comment voice keeps playing
        // after the view is gone.
        AudioPlayer.getInstance().stopByTag("book");
        AudioPlayer.getInstance().stopByTag("comments");
        Scheduler.getInstance().delSchedule(this.getClass().getName(), this);
        
        if (mBook != null)
        {
            RecordData.getInstance().popupTip(2, mBook.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // _visible gates the ListenComment and audio-complete handlers, so neither acts while
        // paused.
        _visible = true;
        
        // 重新获取评论语音链接
        if (mBook != null)
        {
            StoryData.getInstance().storyDetail(mBook.getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _visible = false;
        
        // Stops any comment voice and clears the playing row; the size check covers holders that
        // were rebuilt with fewer rows than the stored idx.
        if (_last != null)
        {
            AudioPlayer.getInstance().stopByTag("comments");
            if (holders.size() > _last.getIdx())
            {
                holders.get(_last.getIdx()).stopPlay();
            }
            _last = null;
        }
    }

    /**
     * The adapter starts empty and gets items from refreshImage; passing this as the scroll
     * listener is what feeds onScrolled and so _selectIdx.
     */
    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pickView.setLayoutManager(layoutManager);

        ScrollPickAdapter.ScrollPickAdapterBuilder<CImg> builder = new ScrollPickAdapter.ScrollPickAdapterBuilder<>();
        builder.setOnScrolledListener(this)
            .setItemViewProvider(new BGItemProvider());
        mAdapter = builder.build();
        pickView.setAdapter(mAdapter);
    }

    /**
     * 刷新封面数据
     */
    private void refreshCover() {
        if (mBook == null)
            return;

        // _voiceFlag lets the book voice start at most once per layer instance, even though each
        // matching StoryLoaded event calls refreshCover again; other audio is stopped first.
        if ((mBook.getVoice() != null) && (!_voiceFlag)) {
            _voiceFlag = true;
            
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playAsync(mBook.getVoice(), "book", 0);
        }

        // Child 0 of layStep must be an ImageView; pattern type 1 picks one label and any other
        // value the other, matching the two routes the lay_step click takes.
        ImageView img = (ImageView) layStep.getChildAt(0);
        img.setImageResource(mBook.getPatternType() == 1 ? R.drawable.qjkjstory_txt_ls1 : R.drawable.qjkjstory_txt_ml);

        layShare.setVisibility(View.VISIBLE);
        layEnd.setBackgroundResource(R.drawable.qjkjstory_btn_l);
        layStep.setBackgroundResource(R.drawable.qjkjstory_btn_m);
    }

    /**
     * 选择评论语音
     */
    private void setComments()
    {
        // Already showing comments: nothing to rebuild, and the playing voice is left alone.
        if (_type == 1) return;
        AudioPlayer.getInstance().stopByTag("comments");
        _type = 1;
        _last = null;
        
        // Rows are rebuilt in _comments order, so each holder's position equals its comment's idx.
        LayoutInflater inflater=LayoutInflater.from(mContext);
        layList.removeAllViews();
        holders.clear();
        
        for (int i = 0; i < _comments.size(); i++)
        {
            View cell = inflater.inflate(R.layout.qjkjstory_story_comment_item, layList, false);
            CommentItemProvider.ItemHoder holder = new CommentItemProvider.ItemHoder(cell, 3);
            holder.setData(_comments.get(i));
            holders.add(holder);
            layList.addView(cell);
        }

        txtMore.setText("更多评论");
        
        // Children 0 and 1 of layComment and layWriting, and child 1 of layOne, must be
        // ImageViews; these swap to mark the comments tab as selected.
        ImageView img = (ImageView)layComment.getChildAt(0);
        img.setImageResource(R.drawable.qjkjstory_shape_bg_523e34);
        img = (ImageView) layComment.getChildAt(1);
        img.setImageResource(R.drawable.qjkjstory_txt_jcpl1);

        img = (ImageView) layWriting.getChildAt(0);
        img.setImageResource(R.drawable.qjkjstory_bot_y);
        img = (ImageView) layWriting.getChildAt(1);
        img.setImageResource(R.drawable.qjkjstory_txt_jccz2);
        
        img = (ImageView) layOne.getChildAt(1);
        img.setImageResource(R.drawable.qjkjstory_txt_jcpl2);
    }

    /**
     * Mirror of setComments for _writings, type 2 and the writings tab images.
     */
    private void setWritings()
    {
        if (_type == 2) return;
        AudioPlayer.getInstance().stopByTag("comments");
        _type = 2;
        _last = null;
        
        LayoutInflater inflater=LayoutInflater.from(mContext);
        layList.removeAllViews();
        holders.clear();
        
        for (int i = 0; i < _writings.size(); i++)
        {
            View cell = inflater.inflate(R.layout.qjkjstory_story_comment_item, layList, false);
            CommentItemProvider.ItemHoder holder = new CommentItemProvider.ItemHoder(cell, 3);
            holder.setData(_writings.get(i));
            holders.add(holder);
            layList.addView(cell);
        }

        txtMore.setText("更多创作");

        ImageView img = (ImageView)layComment.getChildAt(0);
        img.setImageResource(R.drawable.qjkjstory_bot_y);
        img = (ImageView) layComment.getChildAt(1);
        img.setImageResource(R.drawable.qjkjstory_txt_jcpl2);

        img = (ImageView) layWriting.getChildAt(0);
        img.setImageResource(R.drawable.qjkjstory_shape_bg_523e34);
        img = (ImageView) layWriting.getChildAt(1);
        img.setImageResource(R.drawable.qjkjstory_txt_jccz1);
        
        img = (ImageView) layOne.getChildAt(1);
        img.setImageResource(R.drawable.qjkjstory_txt_jccz2);
    }

    @Override
    public void setup(Bundle args) {
        // A missing bookId reads as 0.
        long bookId = args.getLong("bookId", 0);
        
        // setCurrentBook can yield null; every handler that needs the book checks mBook, and the
        // share id falls back to 0.
        mBook = StoryData.getInstance().setCurrentBook(bookId);
        BookData.getInstance().openBook(bookId);
        StoryData.getInstance().setShareStoryId((mBook != null) ? mBook.getId() : 0);

        StoryData.getInstance().storyInfo(bookId);
    }

    private void initEvents() {
        // Must stay paired with clearEvents, which onDetached calls, so the listener is registered
        // only while attached.
        StoryData.getInstance().events.on(this);
        Events.getInstance().on(this);
        AudioPlayer.getInstance().addCompleteFunc(this);
    }

    private void clearEvents() {
        StoryData.getInstance().events.off(this);
        Events.getInstance().off(this);
        AudioPlayer.getInstance().delCompleteFunc(this);
    }

    /**
     * 刷新图片列表
     * @param items 图片列表
     */
    private void refreshImage(String items) {
        // Null or empty input keeps the previous list. For "a,b" the picker gets two CImg items
        // with ids 0 and 1, each sized 320x370 with rect (0, 0, 0, -1); split drops trailing empty
        // segments.
        if ((items == null) || items.isEmpty()) return;

        String[] arr = items.split(",");
        ArrayList<CImg> list = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            CImg img = new CImg(i, arr[i]);
            img.setRect(0, 0, 0, -1);
            img.setWidth(320);
            img.setHeight(370);
            list.add(img);
        }

        mAdapter.setItemList(list);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        View view = rootView.findViewById(R.id.lay_start);
        // Breathing animation on the start button.
        UI.playAnimation(view, R.anim.qjkjstory_animation_breath);

        backTop = rootView.findViewById(R.id.btn_top);
        backTop.setOnClickListener(this);
        
        ImageView img = rootView.findViewById(R.id.img_down);
        // The img_down drawable must be an AnimationDrawable or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
        animationDrawable.start();

        imgIcon = rootView.findViewById(R.id.img_icon);
        barScore = rootView.findViewById(R.id.bar_score);
        txtScore = rootView.findViewById(R.id.txt_score);
        txtCount = rootView.findViewById(R.id.txt_count);
        txtDesc = rootView.findViewById(R.id.txt_desc);
        pickView = rootView.findViewById(R.id.bg_picker);
        layList = rootView.findViewById(R.id.lay_list);
        txtMore = rootView.findViewById(R.id.txt_more);
        scrollView = rootView.findViewById(R.id.view_scroll);
        layTag = rootView.findViewById(R.id.lay_tag);

        layStep = rootView.findViewById(R.id.lay_step);
        layEnd = rootView.findViewById(R.id.lay_end);
        layShare = rootView.findViewById(R.id.lay_share);
        layStep.setOnClickListener(this);
        layEnd.setOnClickListener(this);
        layShare.setOnClickListener(this);

        layComment = rootView.findViewById(R.id.lay_comment);
        layWriting = rootView.findViewById(R.id.lay_writing);
        layOne = rootView.findViewById(R.id.lay_one);
        DragView dragView = rootView.findViewById(R.id.drag_star);
        dragView.setDragFunc(this);
        
        // Second child of the drag view's parent; setStarNum sets its width as a share of that
        // parent's width.
        starView = ((ViewGroup)dragView.getParent()).getChildAt(1);

        // 宽高相同的屏幕特殊处理
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Only on screens whose width equals their height, the scroll view is pulled up by a
        // negative 40 dp top margin.
        if (dm.widthPixels == dm.heightPixels)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
            params.topMargin = CUtils.dip2px(-40);
            scrollView.setLayoutParams(params);
        }
        
        // Needs pickView, which is looked up above.
        initList();
    }

    @Override
    protected int[] getClicks() {
        // These ids get their click listener from the base class; btn_top, lay_step, lay_end and
        // lay_share are wired in initView, and all land in onClick.
        return new int[] { R.id.lay_comment, R.id.lay_writing, R.id.txt_more, R.id.lay_start };
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored until setup has found a book.
        if (mBook == null)
            return;

        int id = v.getId();
        if (id == R.id.lay_start) {
            // The start button passes null to CUtils.click while the other views pass themselves;
            // a false result drops the click.
            if (!CUtils.click(null))
                return;
            
            UI.continuePlay(mBook.getId());
        } else {
            if (!CUtils.click(v))
                return;
            
            if (id == R.id.txt_more)
            {
                // Cached comments are cleared before CommentsLayer opens, and it gets _type, which
                // is 0 if no tab has been built yet.
                BookData.getInstance().clearComments();
                // "use7" is logged when comments are shown, "use8" for any other state.
                PlayerInfo.getInstance().saveClick(_type == 1 ? "use7" : "use8");
                
                Bundle args = new Bundle();
                args.putInt("type", _type);
                UI.openLayer(CommentsLayer.class, args);
            } 
            else if (id == R.id.lay_comment)
            {
                setComments();
            }
            else if (id == R.id.lay_writing)
            {
                setWritings();
            } 
            else if (id == R.id.lay_end) 
            {
                PlayerInfo.getInstance().saveClick("use3");
                
                UI.openAtlas(mBook.getId());
            } 
            else if (id == R.id.lay_step) 
            {
                // Ignored until the book reports loaded.
                if (!mBook.isLoaded()) return;
                if (mBook.getPatternType() == 1)
                {
                    PlayerInfo.getInstance().saveClick("use2");
                    UI.openRoute(1, mBook.getId(), 0, false);
                }
                else
                {
                    UI.openStoryIndex(mBook.getId());
                }
            }
            else if (id == R.id.lay_share)
            {
                String img = BookData.getInstance().getShareImg();
                String txt = BookData.getInstance().getShareTxt();
                
                // Share only fires when both values are non-empty; refreshDetail stores "" for a
                // missing field.
                if ((!img.isEmpty()) && (!txt.isEmpty()))
                {
                    Events.getInstance().emit(Events.Event.ShareStory, UI.getShare(0, txt, img));
                }
            }
            else if (id == R.id.btn_top)
            {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * 解析最近评论数据
     */
    private void _parseComments(ArrayList<CComment> container, JSONObject info, String field, int type)
    {
        // The container is cleared first, so a null or missing field leaves it empty. Each array
        // element is read as a string and parsed by Gson, and its idx and topic resource are set
        // to its position. Any exception stops parsing and keeps the entries added so far.
        try
        {
            container.clear();
            if (info.isNull(field)) return;
            
            Gson gson = new Gson();
            JSONArray list = info.getJSONArray(field);
            
            for (int i = 0; i < list.length(); i++)
            {
                CComment comment = gson.fromJson(list.getString(i), CComment.class);
                comment.setType(type);
                comment.setIdx(i);
                comment.setTopicRes(i);
                
                container.add(comment);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Rewrites each exact "rgb(r, g, b);" (one space after each comma, trailing semicolon) into
     * "#RRGGBB" for Html.fromHtml. For example, "rgb(255, 0, 16);" is cut to "255, 0, 16" by
     * substring(4, length - 2) and becomes "#FF0010", dropping the semicolon. The & 0xFF masks
     * components above 255, so 300 gives 2C.
     */
    private String parseColor(String txt)
    {
        String regex = "rgb\\(\\d+, \\d+, \\d+\\);";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(txt);
        StringBuffer sb = new StringBuffer();
        
        while (matcher.find())
        {
            String match = matcher.group();
            String substring = match.substring(4, match.length() - 2);
            
            String[] vals = substring.split(",");
            int r = Integer.parseInt(vals[0].trim()) & 0xFF;
            int g = Integer.parseInt(vals[1].trim()) & 0xFF;
            int b = Integer.parseInt(vals[2].trim()) & 0xFF;
            String hexColor = String.format("#%02X%02X%02X", r, g, b);
            matcher.appendReplacement(sb, hexColor);
        }
        matcher.appendTail(sb);
        
        // Matches LF and CRLF line breaks and turns each into <br/>; the \r\n alternative consumes
        // the whole pair.
        return sb.toString().replaceAll("\\n|\\r\\n", "<br/>");
    }

    /**
     * 刷新详细数据
     * @param args
     */
    private void refreshDetail(Object args)
    {
        // args must be a JSONObject with a "data" object. Any exception, such as a missing intro
        // or userStar, aborts the remaining steps and leaves later views unchanged.
        try
        {
            JSONObject info = (JSONObject) args;
            if (info.isNull("data"))
                return;
            
            info = info.getJSONObject("data");
            
            String img = "";
            String txt = "";
            
            if (!info.isNull("shareImg"))
            {
                img = info.getString("shareImg");
            }
            if (!info.isNull("shareText"))
            {
                txt = info.getString("shareText");
            }
            BookData.getInstance().setShare(img, txt);
            
            // Light show is 1 only when the switch is present and non-zero.
            BookData.getInstance().setLightShow((info.isNull("lightShowSwitch") || (info.getInt("lightShowSwitch") == 0)) ? 0 : 1);
            
            // Reset so the setComments or setWritings call below always rebuilds the list.
            _type = 0;
            // Each flag is true when its switch is absent or 0.
            boolean showComments = (info.isNull("commonShowSwitch") || (info.getInt("commonShowSwitch") == 0));
            boolean showWritings = (info.isNull("writeShowSwitch") || (info.getInt("writeShowSwitch") == 0));
            
            // Both flags true hides the whole section without parsing either list. Only
            // showComments true shows the single-tab layout with writings. Only showWritings true
            // shows the single-tab layout with comments. Neither shows both tabs.
            if (showComments)
            {
                if (showWritings)
                {
                    ((View)layComment.getParent().getParent()).setVisibility(View.GONE);
                }
                else
                {
                    layOne.setVisibility(View.VISIBLE);
                    ((View)layComment.getParent()).setVisibility(View.GONE);
                    
                    // 解析评论和创作播放语音
                    _parseComments(_comments, info, "playerCommentList", 1);
                    _parseComments(_writings, info, "playerWriteList", 2);
                    
                    setWritings();
                }
            }
            else
            {
                // 解析评论和创作播放语音
                _parseComments(_comments, info, "playerCommentList", 1);
                _parseComments(_writings, info, "playerWriteList", 2);
                
                if (showWritings)
                {
                    layOne.setVisibility(View.VISIBLE);
                    ((View)layComment.getParent()).setVisibility(View.GONE);
                    setComments();
                }
                else
                {
                    layOne.setVisibility(View.GONE);
                    ((View)layComment.getParent()).setVisibility(View.VISIBLE);
                    ((View)layComment.getParent().getParent()).setVisibility(View.VISIBLE);
                    
                    // 显示怎样的评论
                    if (info.isNull("showCommon") || (!info.getBoolean("showCommon")))
                    {
                        // showCommon absent or false opens on writings; true opens on comments.
                        setWritings();
                    }
                    else
                    {
                        setComments();
                    }
                }
            }

            // 简述
            txtDesc.setText(Html.fromHtml(parseColor(info.getString("intro"))));

            // 读取评分（保留一位小数）
            double score = Math.floor(info.getDouble("userStar") * 10 ) / 10;
            // Floors to one decimal: 4.57 gives floor(45.7) = 45, so "4.5". The bar progress is
            // score × 20, so 4.5 fills 90.
            txtScore.setText(String.format(Locale.US, "%.1f", score));
            barScore.setProgress((int) (score * 20));

            // 读取评价数
            if (!info.isNull("userStarNum"))
            {
                // The count string is shown as sent, followed by a line break and a label.
                txtCount.setText(String.format(Locale.US, "%s\n个评分", info.getString("userStarNum")));
            }

            // 读取故事图标
            if (!info.isNull("introIcon"))
            {
                UI.setImgUrl(imgIcon, info.getString("introIcon"));
            }

            // 图片列表
            refreshImage(info.isNull("imgList") ? null : info.getString("imgList"));

            // 标签列表
            if (!info.isNull("titleList"))
            {
                JSONArray tags = info.getJSONArray("titleList");
                // Tags fill the first cnt child views, extra tags are dropped and extra views
                // hidden; without titleList the tag views keep their earlier state.
                int cnt = Math.min(tags.length(), layTag.getChildCount());
                for (int i = 0; i < cnt; i++) {
                    TextView txt_tag = (TextView) layTag.getChildAt(i);
                    txt_tag.setVisibility(View.VISIBLE);
                    txt_tag.setText(tags.getString(i));
                }
                for (int i = cnt; i < layTag.getChildCount(); i++) {
                    layTag.getChildAt(i).setVisibility(View.GONE);
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(Object eventName, Object args) {
        // StoryLoaded only counts for the current book; args is compared with the boxed book id
        // through equals.
        if (eventName == StoryData.Event.StoryLoaded) {
            // 指定故事
            if ((mBook == null) || (!args.equals(mBook.getId())))
                return;

            refreshCover();
            
        } else if (eventName == StoryData.Event.StoryCover) {
            
            // StoryCover is not filtered by book id.
            refreshDetail(args);
            
        } else if (eventName == Events.Event.ListenComment) {
            // Ignored while paused, for null, or for the comment already playing; otherwise the
            // previous row's indicator is stopped if it still exists and the new voice list plays
            // under the "comments" tag.
            if (!_visible) return;
            
            if (args == null) return;
            if (args.equals(_last)) return;
            
            if (_last != null)
            {
                // 切换语音
                if (holders.size() > _last.getIdx())
                {
                    holders.get(_last.getIdx()).stopPlay();
                }
            }
            
            // args must be a CComment here or this cast throws.
            _last = (CComment)args;
            AudioPlayer.getInstance().playAsync(_last.getVoiceList(), "comments", 0);
        }
    }

    @Override
    public void onScrolled(View view) {
        // The tag stored under img_bg must be a Long; it is unboxed then narrowed to int, and
        // another type throws. Views without the tag are ignored.
        Object tag = view.getTag(R.id.img_bg);
        if (tag == null) return;
        
        _selectIdx = (int) (long) tag;
    }

    private void _scrollToNext()
    {
        // No scroll past the last item, and autoTime is not re-armed, so auto-scrolling ends here.
        if (_selectIdx + 1 >= mAdapter.getItemCount()) return;
        
        // 创建一个LinearSmoothScroller
        LinearSmoothScroller scroller = new LinearSmoothScroller(mContext) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 滚动速度减慢为默认的五分之一
                return super.calculateSpeedPerPixel(displayMetrics)  * 5;
            }
        };
        
        // 设置目标位置并开始滚动
        scroller.setTargetPosition(_selectIdx + 1);
        pickView.getLayoutManager().startSmoothScroll(scroller);
        // Re-arms only while at least three items follow the current one, using _selectIdx from
        // before this scroll lands. With 5 items, index 1 re-arms (4 < 5), and index 2 scrolls to
        // 3 and stops (5 < 5 fails).
        if (_selectIdx + 3 < mAdapter.getItemCount()) autoTime = 3000;
    }

    @Override
    public void onSchedule(int delta) {
        // Once autoTime drops to zero or below it stays there unless _scrollToNext re-arms it, so
        // each arming triggers one scroll.
        if (autoTime > 0)
        {
            autoTime -= delta;
            if (autoTime <= 0)
            {
                _scrollToNext();
            }
        }
    }

    /**
     * 设置评分信息
     */
    private void setStarPec(int pec)
    {
        // pec is the drag x from onDrag. ceil(pec / 10), raised to at least 1 and halved, gives
        // half-star steps: x 37 gives ceil(3.7) = 4, so 2.0, and x 0 gives 0.5. There is no upper
        // clamp.
        _starNum = Math.ceil(pec / 10F);
        _starNum = Math.max(1, _starNum) / 2;
        
        setStarNum();
    }

    private void setStarNum()
    {
        // _starNum × 20 is a percentage of the parent's width: 2.0 gives 40, so a 300 px parent
        // gives a 120 px width; integer math, and 0 before layout.
        int star = (int)(_starNum * 20);
        View vgroup = (View)starView.getParent();
        
        int total = vgroup.getWidth();
        ViewGroup.LayoutParams params = starView.getLayoutParams();
        params.width = total * star / 100;
        starView.setLayoutParams(params);
    }
    
    @Override
    public void onDrag(int action, int x, int y) {
        switch (action)
        {
            // Press and move only update the displayed rating; release or cancel records _starNum.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setStarPec(x);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel also records the rating, the same as a release.
            case MotionEvent.ACTION_CANCEL:
                RecordData.getInstance().starRecord(_starNum);
                break;
        }
    }

    @Override
    public void onAudioComplete(String tag) {
        // Ignored while paused, since onPause already cleared the row. Only the end of a
        // "comments" voice clears _last, which lets the same comment be played again.
        if (!_visible) return;
        if ((_last != null) && (tag.equals("comments")))
        {
            if (holders.size() > _last.getIdx())
            {
                holders.get(_last.getIdx()).stopPlay();
            }
            
            _last = null;
        }
    }
}
