/*
 * Drives the story playback screen. It shows the scene background, a control panel that slides in
 * and out, a draggable progress bar, a choice panel when the current plot has no voice, prop
 * reward tips and a VIP tab at the right edge. Playback commands go to StoryService as action
 * constants, and the screen reads its state back from the PlayData and AudioPlayer singletons.
 * Events from four buses trigger refreshes. onSchedule ticks millisecond countdowns that hide the
 * panel, start the choice hint hand, and close the screen when the story ends.
 */
package com.pelviro.story;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.CAtlas;
import com.pelviro.story.data.CBook;
import com.pelviro.story.data.CChoice;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CProp;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.layer.StorySetLayer;
import com.pelviro.story.layer.TipDialog;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;
import com.pelviro.story.view.DragView;
import com.pelviro.story.view.StrokeTextView;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The underscore int fields are millisecond countdowns that onSchedule decrements by dt; a value
 * of 0 or less means the countdown is idle.
 */
public class StoryBodyActivity extends BaseActivity implements Events.Callback, DragView.Callback {
    @Override
    public void onDrag(int state, int x, int y) {
        // MotionEvent.ACTION_UP has the value 1, so while a finger is down (ACTION_DOWN 0,
        // ACTION_MOVE 2) setPlayPec ignores playback updates and the bar follows the finger alone.
        _dragState = state;
        switch (state) {
            case MotionEvent.ACTION_DOWN:
                setSwipeBackEnable(false);
                // Zeroing _handleTime stops the hide countdown, so the panel stays open for as
                // long as the drag lasts.
                _handleTime = 0;
                // x is used directly as a percent; setPlayPecForce clamps it to 0..100.
                setPlayPecForce(x);
                break;
            // Drag end (1) and cancel (3) restore swipe-back, restart the 5 s hide timer and seek
            // to the dragged percent; after a cancel the bar counts as not dragged (1) again.
            case MotionEvent.ACTION_UP:
                setSwipeBackEnable(true);
                resetHandleTime();
                seekPlay();
                break;
            case MotionEvent.ACTION_MOVE:
                _handleTime = 0;
                setPlayPecForce(x);
                break;
            case MotionEvent.ACTION_CANCEL:
                _dragState = 1;
                setSwipeBackEnable(true);
                resetHandleTime();
                seekPlay();
                break;
        }
    }

    @Override
    public void onEvent(Object event, Object param) {
        if (event == Events.Event.PlayComplete) {
            // The bar is recomputed from the player position once a track completes.
            refreshPlayPec();
        } else if (event == PlayerInfo.Event.PlayerInfo) {
            // Becoming VIP removes the buy tab for the rest of this screen's life.
            if (PlayerInfo.getInstance().isVip())
                vipBuy.setVisibility(View.GONE);
        } else if (event == Events.Event.CloseBuy) {
            // A CloseBuy event closes this screen only when it carries a parameter.
            if (param != null)
                backClose();
        } else if (event == Events.Event.RefreshPlay) {
            refreshPlay();
        } else if (event == RecordData.Event.AtlasGet) {
            // The atlas popup is passed 3000, presumably a display time.
            UI.showAtlas((CAtlas) param, 3000);
        }
    }

    @Override
    public void onSchedule(int dt) {
        super.onSchedule(dt);
        AudioPlayer.State state = AudioPlayer.getInstance().getState();
        // Comparing with _lastState means the play/pause icon is only redrawn when the player
        // state changes.
        if (state != _lastState)
            refreshPlayState();
        PlayData pData = PlayData.getInstance();
        refreshPlayPec();
        // The end of the story arms a 100 ms close countdown once. After it fires the field is -1,
        // and the == 0 check keeps it from being armed again.
        if (pData.isStoryEnd()) {
            if (_finishTime == 0)
                _finishTime = 100;
        }
        if (_handleTime > 0) {
            _handleTime -= dt;
            // For example, after resetHandleTime (5000) and ticks of dt 1000, the fifth tick
            // reaches 0 and the panel slides out.
            if (_handleTime <= 0) {
                _showHandle = false;
                refreshPlot(true);
            }
        }
        if (_questionTime > 0) {
            _questionTime -= dt;
            if (_questionTime <= 0) {
                // Once 5000 ms pass with the choices showing, the animated hint hand appears over
                // the default choice.
                showHand();
            }
        }
        if (_finishTime > 0) {
            _finishTime -= dt;
            if (_finishTime <= 0) {
                _finishTime = -1;
                backClose();
                CBook book = StoryData.getInstance().getBook(_bookId);
                // Books with pattern type 1 also open the route screen for this book after
                // closing.
                if (book != null && book.getPatternType() == 1) {
                    UI.openRoute(1, _bookId, 0L, true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Taps on the choice panel and the control panel (both routed here) are swallowed so they
        // do nothing.
        if (vid == R.id.question || vid == R.id.handle) return;
        if (vid == R.id.img_bg) {
            // A background tap toggles the panel unless a slide is running. It is handled before
            // CUtils.click, so that check never applies to it.
            if (!_inAnim) {
                _showHandle = !_showHandle;
                refreshPlot(true);
            }
            return;
        }
        if (!CUtils.click(view)) return;
        if (vid == R.id.vip_buy) {
            // The dialog path is taken only when the tab is not tucked away (state 0 or 2). If the
            // dialog is left with LT_Cancel, setCheckVip runs and the VIP code screen opens.
            if (_buyState != 1) {
                if (PlayerInfo.getInstance().isBuyAuthed(true)) {
                    TipDialog dlg = UI.showTipDialog("小朋友，开通会员需要经过家长同意哦", "提示", R.drawable.qjkjstory_txt_ljkt, 0, 1);
                    dlg.setLeaveListener(new BaseDialog.LeaveListen() {
                        @Override
                        public void onLeave(BaseDialog.LeaveType type) {
                            if (type == BaseDialog.LeaveType.LT_Cancel) {
                                setCheckVip();
                                UI.openVipCode();
                            }
                        }
                    });
                }
            }
            // showVipBuy only acts in state 1. A tap on the tucked tab slides it in, and a tap
            // while it is out goes through the dialog branch above.
            showVipBuy();
        } else if (vid == R.id.btn_play) {
            // Playback buttons are ignored while the close countdown is running.
            if (_finishTime > 0) return;
            resetHandleTime();
            Log.d(TAG, "icon click==============");
            StoryService.startStoryService(StoryBodyActivity.this, StoryReceiver.ACTION_NOTIFICATION_STATE);
        } else if (vid == R.id.img_map) {
            // _needHandle makes onResume show the panel again when the user returns from the
            // opened screen.
            _needHandle = true;
            if (PlayData.getInstance().isAudioStory())
                UI.openStoryIndex(PlayData.getInstance().getStoryId());
            else
                UI.openRoute(1, PlayData.getInstance().getStoryId(), 0L, false);
        } else if (vid == R.id.txt_bag) {
            _needHandle = true;
            UI.openStoryBag(PlayData.getInstance().getStoryId());
        } else if (vid == R.id.img_more) {
            _needHandle = true;
            Bundle bd = new Bundle();
            bd.putLong("bookId", PlayData.getInstance().getStoryId());
            UI.openLayer(StorySetLayer.class, bd);
        } else if (vid == R.id.btn_left) {
            if (_finishTime > 0) return;
            StoryService.startStoryService(this, StoryReceiver.ACTION_NOTIFICATION_PREVIOUS);
        } else if (vid == R.id.btn_right) {
            if (_finishTime > 0) return;
            StoryService.startStoryService(this, StoryReceiver.ACTION_NOTIFICATION_NEXT);
        } else if (vid == R.id.voice) {
            if (_finishTime > 0) return;
            resetHandleTime();
            StoryService.startStoryService(this, StoryReceiver.ACTION_NOTIFICATION_REPEAT);
        }
    }

    private static String TAG = "StoryBodyActivity";

    private ImageView mBg;
    private View mPlay;
    private View vipBuy;
    /**
     * Tab states: 0 while the tab is out or a hide is scheduled or running, 1 once the slide-out
     * has ended and the tab is tucked, 2 while it slides back in or stays out after a tap.
     */
    private int _buyState = 0;
    /**
     * Horizontal offset that leaves 28% of the tab's width visible at the right window edge; it is
     * computed once in initVipBuy.
     */
    private float _vipDelta = 0;
    private View handleView;
    private boolean _showHandle = true;
    private ViewGroup listenView;
    private ImageView arrowView;
    private ViewGroup questionView;
    private ViewGroup imgAnswer;
    private ViewGroup textAnswer;
    private ViewGroup layTip;
    private int _questionTime = 0;
    private ImageView mHand;
    private DragView drag;
    /**
     * Index of the default choice in the full choice list, or -1 when there is none.
     */
    private int _choiceIdx = 0;
    /**
     * Position of that choice among type-2 choices only, which is also its child index in the
     * answer layouts.
     */
    private int _choiceLayout = 0;

    private int _dialogState = 0;
    private ViewGroup playProgress;
    /**
     * 0 means idle, a positive value is the close countdown, and -1 means the screen has already
     * closed.
     */
    private int _finishTime = 0;
    private int _voicePoint = 0;
    private int _plotIdx = -1;
    // 1 means the progress bar is not being dragged
    private int _dragState = 1;
    private String _voiceUrl = "";
    private int _voiceSeek = 0;
    /**
     * Current bar percent, always kept in 0..100 by setPlayPecForce.
     */
    private int _playPec = 0;
    private boolean _needHandle = false;
    private int _handleTime = 0;
    private void resetHandleTime() {
        _handleTime = 5000;
    }

    private long _bookId = 0;

    /**
     * True while the panel slide runs; background taps are ignored until it clears.
     */
    private boolean _inAnim = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The play-UI count is raised before the validity check and lowered in onClear, so the two
        // calls stay paired even when the screen closes at once.
        PlayData.getInstance().addPlayUI(+1);
        if (!PlayData.getInstance().isValid()) {
            // An invalid PlayData closes the screen before any view is built or events are
            // subscribed.
            backClose();
            return;
        }
        _bookId = PlayData.getInstance().getStoryId();
        init(R.layout.qjkjstory_story_body);
        StoryData.getInstance().setLastStoryId(-1);

        initEvents();

    }

    private void initEvents() {
        // Subscribes to four event sources; clearEvents must remove exactly the same set, which
        // onClear does.
        RecordData.getInstance().events.on(this);
        StoryData.getInstance().events.on(this);
        PlayerInfo.getInstance().events.on(this);
        Events.getInstance().on(this);
    }

    private void clearEvents() {
        RecordData.getInstance().events.off(this);
        StoryData.getInstance().events.off(this);
        PlayerInfo.getInstance().events.off(this);
        Events.getInstance().off(this);
    }

    private void initQuestionView() {
        // choice btns click
        View.OnClickListener choiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CUtils.click(view)) return;
                try {
                    PlayData pdata = PlayData.getInstance();
                    List<CChoice> choiceVos = pdata.getChoices();
                    if (choiceVos == null) return;
                    setPlayPec(0);
                    // The tag was set in showQuestion to the choice's index in the full list,
                    // type-1 entries included.
                    int idx = (int) view.getTag();
                    CChoice chVo = choiceVos.get(idx);
                    if (chVo == null) return;
                    String iconUrl = chVo.getIcon();
                    // Only type-2 choices are reported. For example, with types [1, 2 "A", 2 "B"]
                    // and idx 2 the array is [{A,1},{B,2}], so 2 marks the picked choice.
                    JSONArray dataJsArray = new JSONArray();
                    for (int i = 0; i < choiceVos.size(); i++) {
                        CChoice v = choiceVos.get(i);
                        if (v.getType() == 2) {
                            JSONObject o = new JSONObject();
                            o.put("content", v.getContent());
                            o.put("status", i == idx ? 2 : 1);
                            dataJsArray.put(o);
                        }
                    }
                    resetHandleTime();

                    StoryData.getInstance().storyChoice(pdata.getStoryId(), chVo.getId(), chVo.getSceneMark(),
                            (iconUrl != null && !iconUrl.isEmpty()) ? 2 : 1, dataJsArray);
                    //选择以后的播放
                    String nextSceneMark = chVo.getNextSceneMark();
                    //设置场景播放
                    StoryData.getInstance().playStory(pdata.getStoryId(), new CExtra.Play(0, nextSceneMark, 0, 0L));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // One listener serves every answer slot, and it tells the slots apart by their tags.
        for (int i = 0; i < imgAnswer.getChildCount(); ++i) {
            imgAnswer.getChildAt(i).setOnClickListener(choiceClick);
        }
        for (int i = 0; i < textAnswer.getChildCount(); ++i) {
            textAnswer.getChildAt(i).setOnClickListener(choiceClick);
        }
    }

    private void initVipBuy() {
        if (PlayerInfo.getInstance().isVip()) {
            vipBuy.setVisibility(View.GONE);
            return;
        }
        // This is posted so it runs after layout, when getLeft and getWidth are real. For example,
        // a window of 1080, left 700 and width 300 give w 84 and a delta of 296, leaving 84 px of
        // the tab visible.
        vipBuy.post(new Runnable() {
            @Override
            public void run() {
                float x = vipBuy.getLeft();
                float w = vipBuy.getWidth() * 0.28f;
                Point p = UI.getWindowSize();
                _vipDelta = p.x - w - x;
                hideVipBuy();
            }
        });
        // A finished slide-out moves state 0 to 1. A finished slide-in (state 2) schedules the
        // next hide, so the tab tucks away again 4 s later.
        vipBuy.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (_buyState == 0)
                    _buyState = 1;
                else if (_buyState == 2)
                    hideVipBuy();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    protected int[] getClicks() {
        // These ids are wired to this activity's onClick.
        return new int[]{R.id.img_bg, R.id.vip_buy, R.id.btn_play, R.id.img_map, R.id.txt_bag, R.id.img_more, R.id.btn_left, R.id.btn_right, R.id.voice};
    }

    @Override
    protected void initView(View view) {
        mBg = view.findViewById(R.id.img_bg);

        handleView = view.findViewById(R.id.handle);
        // The panel gets this listener too, so taps on it reach the early return in onClick.
        handleView.setOnClickListener(this);
        listenView = view.findViewById(R.id.listen_layout);
        arrowView = view.findViewById(R.id.img_arrow);
        layTip = view.findViewById(R.id.lay_tip);

        vipBuy = view.findViewById(R.id.vip_buy);

        //show mini player control
        playProgress = handleView.findViewById(R.id.play_progress);
        //set drag callback
        drag = handleView.findViewById(R.id.drag_book);
        drag.setDragFunc(this);

        questionView = view.findViewById(R.id.question);
        imgAnswer = questionView.findViewById(R.id.img_answer);
        textAnswer = questionView.findViewById(R.id.text_answer);
        mHand = questionView.findViewById(R.id.hand);
        questionView.setVisibility(View.GONE);
        // The hint hand is repositioned every time the choice panel is laid out, because its
        // margins depend on where the default slot ends up on screen.
        questionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutHand();
            }
        });
        // This is posted because setPlayPecForce needs the measured width of the bar's parent.
        playProgress.post(new Runnable() {
            @Override
            public void run() {
                setPlayPec(0);
            }
        });

        initVipBuy();
        initQuestionView();
        CBook bookInfo = PlayData.getInstance().getBook();
        ImageView mapImg = view.findViewById(R.id.img_map);
        // Books with pattern type 2 show an index icon instead of the map icon; the click handler
        // picks its target from isAudioStory.
        mapImg.setImageResource(bookInfo != null && bookInfo.getPatternType() == 2 ? R.drawable.qjkjstory_img_index : R.drawable.qjkjstory_img_map);
        StrokeTextView bagText = view.findViewById(R.id.txt_bag);
        CBook bookVo = StoryData.getInstance().getBook(_bookId);
        // The bag label needs both book objects and propertyBtn 1; otherwise it stays INVISIBLE so
        // it keeps its place in the layout.
        if (bookVo != null && bookInfo != null && bookInfo.getPropertyBtn() == 1) {
            bagText.setVisibility(View.VISIBLE);
            bagText.setText(bookVo.getPropertyName());
        } else {
            bagText.setVisibility(View.INVISIBLE);
        }
        mPlay = view.findViewById(R.id.btn_play);
    }

    @Override
    protected void onClear() {
        PlayData.getInstance().addPlayUI(-1);
        clearEvents();
        super.onClear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from map, bag or settings, the panel is forced open before refreshPlay
        // redraws everything.
        if (_needHandle) {
            _needHandle = false;
            _showHandle = true;
        }
        refreshPlay();
    }

    private void showProps() {
        // Props are shown one at a time, and each animation end fetches the next until nextProp
        // returns null, which hides the tip.
        CProp prop = PlayData.getInstance().nextProp();
        if (prop == null) {
            layTip.setVisibility(View.GONE);
            return;
        }
        layTip.setVisibility(View.VISIBLE);
        layTip.setAlpha(1);

        ImageView img = layTip.findViewById(R.id.img_icon);
        TextView txt = layTip.findViewById(R.id.txt_name);
        int num = prop.getNum();
        // Positive amounts get an explicit sign: 3 shows "+3", -2 shows "-2" and 0 shows "0".
        if (num > 0)
            txt.setText(String.format(Locale.US, "+%d", num));
        else
            txt.setText(String.format(Locale.US, "%d", num));
        UI.setImgUrl(img, prop.getIcon());

        Animation ani = AnimationUtils.loadAnimation(this, R.anim.qjkjstory_animation_prop);
        layTip.startAnimation(ani);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showProps();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void refreshPlay() {
        refreshPlayState();
        refreshPanel();
        showProps();
        PlayData pData = PlayData.getInstance();
        String listenText = pData.getBeListenStr();
        List<String> listenHeads = pData.getBeListenHeadImgList();
        try {
            String bgImg = pData.getBgImg();
            if (bgImg != null && !bgImg.isEmpty()) {
                // Using the current drawable as the placeholder keeps the old background on screen
                // until the new image loads.
                Glide.with(this).load(bgImg).placeholder(mBg.getDrawable())
                        .dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mBg);
            }
            // The listeners row is hidden when there is no text or no avatar list.
            if (listenText == null || listenText.isEmpty() || listenHeads == null) {
                listenView.setVisibility(View.GONE);
            } else {
                listenView.setVisibility(View.VISIBLE);
                // Children 0 to 2 of the row are avatar images and child 3 is the text.
                TextView txt = (TextView) listenView.getChildAt(3);
                txt.setText(listenText);
                // At most three avatars are loaded. Slots beyond the list size are not touched, so
                // they keep whatever image they had.
                for (int i = 0; i < 3; ++i) {
                    if (i < listenHeads.size()) {
                        Glide.with(this).load(listenHeads.get(i)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .into((ImageView) listenView.getChildAt(i));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideVipBuy() {
        _buyState = 0;
        // The tab stays out for 4 s, then slides aside over 1 s.
        vipBuy.postDelayed(new Runnable() {
            @Override
            public void run() {
                vipBuy.animate().setDuration(1000).translationX(_vipDelta);
            }
        }, 4000L);
    }

    private void showVipBuy() {
        // Only a tucked tab (state 1) can be slid back in.
        if (_buyState != 1)
            return;
        _buyState = 2;
        vipBuy.animate().setDuration(1000).translationX(0);
    }

    private void showHand() {
        // A visible hand is left alone, so its animation is not restarted on later ticks.
        if (mHand.getVisibility() == View.VISIBLE) return;
        mHand.setVisibility(View.VISIBLE);
        AnimationDrawable ani = (AnimationDrawable) mHand.getDrawable();
        ani.start();
    }

    /**
     * This scans only type-2 choices. For types [1, 2, 2 with default mark 1], _choiceIdx is 2 and
     * _choiceLayout is 1; with no type-2 choice, both stay -1.
     */
    private void findDefaultChoice(List<CChoice> choiceVos) {
        _choiceIdx = -1;
        _choiceLayout = -1;
        int cidx = 0;
        for (int i = 0; i < choiceVos.size(); ++i) {
            CChoice chVo = choiceVos.get(i);
            if (chVo.getType() == 2) {
                if (_choiceIdx == -1) {
                    _choiceIdx = i;
                    _choiceLayout = cidx;
                }
                if (chVo.getDefaultMark() == 1) {
                    _choiceIdx = i;
                    _choiceLayout = cidx;
                    break;
                }
                ++cidx;
            }
        }
    }

    private void layoutHand() {
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mHand.getLayoutParams();

        ViewGroup vg = null;
        // The hand follows the default slot in whichever answer layout is showing. getChildAt(-1)
        // yields null, which leaves the hand where it was.
        if (imgAnswer.getVisibility() == View.VISIBLE) {
            vg = (ViewGroup) imgAnswer.getChildAt(_choiceLayout);
        } else if (textAnswer.getVisibility() == View.VISIBLE) {
            vg = (ViewGroup) textAnswer.getChildAt(_choiceLayout);
        }
        if (vg != null) {
            int[] location = new int[2];
            vg.getLocationInWindow(location);

            // For a 1080x1920 window and a slot at top 1400 with height 200: 1920-1400-100 = 420,
            // minus (int)(3.375*100.8) = 340, gives a bottom margin of 80.
            int hmargin = UI.getWindowSize().y - location[1] - vg.getHeight() / 2;
            hmargin -= (int) (UI.getWindowSize().x / 320.0F * 100.8);
            int wmargin = location[0] + vg.getWidth() / 2;
            // For a slot at left 100 with width 400: 300 minus (int)(3.375*50) = 168, gives a left
            // margin of 132.
            wmargin -= (int) (UI.getWindowSize().x / 320.0F * 50.0);
            // The params are set only when they change, so a layout callback whose margins are
            // unchanged does not request another layout.
            if (hmargin != param.bottomMargin || wmargin != param.leftMargin) {
                param.bottomMargin = hmargin;
                param.leftMargin = wmargin;
                mHand.setLayoutParams(param);
            }
        }
    }

    private void showQuestion() {
        PlayData pData = PlayData.getInstance();
        List<CChoice> choiceVos = pData.getChoices();
        if (choiceVos == null) {
            return;
        }

        // briefly wake the screen when a question appears
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.pelviro.story:story_wake");
        wakeLock.acquire(1000);
        wakeLock.release();

        // Both the hint-hand countdown and the panel countdown start at 5000 ms.
        _questionTime = 5000;
        resetHandleTime();

        ViewGroup vg = null;
        int cidx = 0;
        // The default choice is resolved first so layoutHand can find its slot once the panel is
        // laid out.
        findDefaultChoice(choiceVos);
        for (int i = 0; i < choiceVos.size(); ++i) {
            CChoice chVo = choiceVos.get(i);
            // Type-1 choices get no slot, so cidx counts type-2 choices in the same order as
            // findDefaultChoice.
            if (chVo.getType() == 1)
                continue;
            if (chVo.getIcon() != null && !chVo.getIcon().isEmpty()) {
                // Each choice sets which answer layout is visible, so the last non-type-1 choice
                // decides between images and text.
                imgAnswer.setVisibility(View.VISIBLE);
                textAnswer.setVisibility(View.GONE);
                ViewGroup layView = null;

                try {
                    layView = (ViewGroup) imgAnswer.getChildAt(cidx);
                    ++cidx;
                    layView.setTag(i);
                    layView.setVisibility(View.VISIBLE);
                    ImageView img = (ImageView) layView.getChildAt(0);
                    Glide.with(this).load(chVo.getIcon()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(img);

                    boolean isChoice = chVo.getStatus() == 2;
                    View mark = layView.getChildAt(1);
                    if (isChoice) {
                        mark.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mark.getLayoutParams();
                        // With two or fewer entries in the list (type-1 entries counted), the
                        // chosen mark is pulled in by a quarter of the window width.
                        if (choiceVos.size() <= 2) {
                            Point p = UI.getWindowSize();
                            lp.rightMargin = p.x / 4;
                        } else {
                            lp.rightMargin = 0;
                        }
                        mark.setLayoutParams(lp);
                    } else {
                        mark.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                vg = imgAnswer;
            } else {
                imgAnswer.setVisibility(View.GONE);
                textAnswer.setVisibility(View.VISIBLE);
                ViewGroup layView = (ViewGroup) textAnswer.getChildAt(cidx);
                ++cidx;
                layView.setTag(i);
                layView.setVisibility(View.VISIBLE);
                ViewGroup viewGroup = (ViewGroup) layView.getChildAt(0);
                TextView txt = (TextView) viewGroup.getChildAt(0);
                txt.setText(chVo.getName());
                // Status 2 marks an already chosen option, which gets light text, a green
                // background and its mark; other options are gray.
                txt.setTextColor(Color.parseColor(chVo.getStatus() == 2 ? "#FEFEFE" : "#FBE0B1"));
                viewGroup.setBackgroundResource(chVo.getStatus() == 2 ? R.drawable.qjkjstory_shape_btn_green1
                        : R.drawable.qjkjstory_shape_btn_gray);
                layView.getChildAt(1).setVisibility(chVo.getStatus() == 2 ? View.VISIBLE : View.GONE);
                // Setting the selected state lets a TextView with marquee ellipsizing scroll long
                // names.
                txt.setSelected(true);
                vg = textAnswer;
            }
        }
        //遍历隐藏其他选择项
        if (vg != null) {
            // Slots left over from an earlier question with more choices are hidden, and any
            // running animation on them is cleared.
            while (cidx < vg.getChildCount()) {
                View subView = vg.getChildAt(cidx);
                subView.clearAnimation();
                subView.setVisibility(View.GONE);
                ++cidx;
            }
        }
        questionView.setVisibility(View.VISIBLE);
        // The choice panel replaces the control panel until a plot with voice arrives.
        handleView.setVisibility(View.GONE);
    }

    private void refreshPlot(boolean ani) {
        _inAnim = true;
        if (_showHandle) {
            handleView.setVisibility(View.VISIBLE);
            if (ani) {
                // The panel starts one width off to the right and slides in over 250 ms.
                handleView.setTranslationX(handleView.getWidth());
                handleView.animate().translationX(0).setDuration(250).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        _inAnim = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                // The non-animated path cancels any running slide and snaps the panel into place.
                handleView.animate().cancel();
                handleView.setTranslationX(0);
                _inAnim = false;
            }
            // The arrow is mirrored while the panel is open, and the 5 s hide countdown restarts.
            arrowView.setScaleX(-1);
            resetHandleTime();
        } else {
            if (ani) {
                handleView.animate().translationX(handleView.getWidth()).setDuration(250).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Cancelling a slide-out calls onAnimationCancel (which clears _inAnim)
                        // before onAnimationEnd, so this early return keeps a cancelled hide from
                        // setting the panel GONE.
                        if (!_inAnim) {
                            return;
                        }
                        _inAnim = false;
                        handleView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        _inAnim = false;
                        // A cancelled hide puts the panel back at its resting position.
                        handleView.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                _inAnim = false;
                handleView.setVisibility(View.GONE);
            }
            arrowView.setScaleX(1);
            // The panel is closed, so the hide countdown is stopped.
            _handleTime = 0;
        }
    }

    private void refreshPanel() {
        PlayData pData = PlayData.getInstance();
        String voiceUrl = pData.getPlotVoice();
        // A plot with an empty voice string is a question point; otherwise any question UI is
        // cleared and the panel is shown without animation.
        if (voiceUrl.isEmpty()) {
            showQuestion();
        } else {
            _questionTime = 0;
            questionView.setVisibility(View.GONE);
            mHand.setVisibility(View.GONE);
            refreshPlot(false);
        }
    }

    private AudioPlayer.State _lastState = AudioPlayer.State.Stop;

    private void refreshPlayState() {
        AudioPlayer.State state = AudioPlayer.getInstance().getState();
        _lastState = state;
        ImageView image = (ImageView) ((ViewGroup) mPlay).getChildAt(0);
        // The pause icon shows while the player is preparing or playing, and the play icon shows
        // in every other state.
        if (state == AudioPlayer.State.Prepare || state == AudioPlayer.State.Play) {
            image.setImageResource(R.drawable.qjkjstory_img_pause);
        } else {
            image.setImageResource(R.drawable.qjkjstory_img_play);
        }
    }

    private void refreshPlayPec() {
        AudioPlayer pl = AudioPlayer.getInstance();
        PlayData pData = PlayData.getInstance();
        // Progress is only taken from the player while it carries the "story" tag.
        if ("story".equals(pl.getTag())) {
            int dur = pData.getTotalSecond();
            if (dur > 0) {
                // The player time is divided by 1000 and added to the voice offset in seconds. For
                // example, offset 60 with player time 30000 over a total of 180 gives 90*100/180 =
                // 50%.
                int cur = pData.getVoiceSecond() + AudioPlayer.getInstance().getCurrentTime() / 1000;
                setPlayPec(cur * 100 / dur);
            }
        }
    }

    private void setPlayPecForce(int pec) {
        _playPec = Math.min(Math.max(pec, 0), 100);
        ViewGroup.LayoutParams param = playProgress.getLayoutParams();
        int totalw = ((View) playProgress.getParent()).getWidth();
        int minw = playProgress.getChildAt(1).getWidth();
        // The bar never drops below the width of its child 1. For example, a parent of 600, a
        // minimum of 40 and 50% give (560*50/100)+40 = 320.
        param.width = (totalw - minw) * _playPec / 100 + minw;
        playProgress.setLayoutParams(param);
    }

    private void setPlayPec(int pec) {
        // Playback updates are dropped while a drag is in progress.
        if (_dragState != 1)
            return;
        setPlayPecForce(pec);
    }

    private void seekPlay() {
        // No seeking happens while choices are showing.
        if (questionView.getVisibility() == View.VISIBLE)
            return;
        AudioPlayer pl = AudioPlayer.getInstance();
        if ("story".equals(pl.getTag())) {
            int dur = pl.getTotalTime();
            if (dur != 0) {
                // This seeks in the player's own total time. For example, 25% of 200000 is 50000.
                pl.setCurrentTime(_playPec * dur / 100);
            }
        }
    }
}
