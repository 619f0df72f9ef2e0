/*
 * Static hub that opens screens, dialogs, toasts and image loads for the rest of the app. init
 * must run first, because nearly every helper reads mContext. topShow records the activity that
 * dialogs and screen starts attach to. clean drops that activity together with the loading keys,
 * the once-only flags for the rest and buy screens, and the wake lock. Screens go through
 * openLayer, which packs a Bundle and the layer class name into an Intent for LayerActivity and
 * hands it to start. The loading dialog is counted by string keys, and its state changes only on
 * the main thread through runOnMain.
 */
package com.pelviro.story.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelviro.story.AppActivity;
import com.pelviro.story.LayerActivity;
import com.pelviro.story.R;
import com.pelviro.story.StoryBodyActivity;
import com.pelviro.story.StoryReceiver;
import com.pelviro.story.StoryService;
import com.pelviro.story.data.CAtlas;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CShopItem;
import com.pelviro.story.data.PlayData;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.layer.AtlasDialog;
import com.pelviro.story.layer.AtlasLayer;
import com.pelviro.story.layer.AwardDialog;
import com.pelviro.story.layer.BagLayer;
import com.pelviro.story.layer.BuyDialog;
import com.pelviro.story.layer.CoverLayer;
import com.pelviro.story.layer.HelpListLayer;
import com.pelviro.story.layer.HelpTipLayer;
import com.pelviro.story.layer.IndexLayer;
import com.pelviro.story.layer.LoadDialog;
import com.pelviro.story.layer.MainLayer;
import com.pelviro.story.layer.QRCodeLayer;
import com.pelviro.story.layer.RouteLayer;
import com.pelviro.story.layer.SleepLayer;
import com.pelviro.story.layer.StoryBuyLayer;
import com.pelviro.story.layer.StoryListLayer;
import com.pelviro.story.layer.TipDialog;
import com.pelviro.story.layer.UserGradeLayer;
import com.pelviro.story.layer.UserHeadLayer;
import com.pelviro.story.layer.VolumeLayer;
import com.pelviro.story.layer.WritingLayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.spine.SpineView;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;
import com.pelviro.story.view.CustomView;

import java.util.HashSet;

/**
 * Navigation and view helper. It keeps the application context and the resumed activity, so
 * screens can be opened without a Context. Screens are LayerActivity instances that host one
 * layer. Toasts and the loading dialog may be asked for from worker threads and run on the main
 * thread.
 */
public class UI {
    // Layouts are made for a screen 320 wide.
    private static final float DESIGN_WIDTH = 320f;

    /**
     * Application context set by init; clean leaves it in place, so helpers keep working after the
     * root activity goes.
     */
    private static Context mContext;
    /**
     * Last activity given to topShow; it may point to a finishing or destroyed activity, which
     * top() screens out for starts and loading.
     */
    private static BaseActivity mTop;
    /**
     * Open loading keys; being a set, showing the same key twice needs only one hide to remove it.
     */
    private static final HashSet<String> loadKeys = new HashSet<>();
    /**
     * Non-null only while a loading dialog made by showLoadByKey is up; read and written only
     * inside main-thread runnables.
     */
    private static LoadDialog loadDialog;
    /**
     * Keeps showRest from opening a second rest screen until it is called with false.
     */
    private static boolean restShown = false;
    /**
     * Keeps showStoryBuy from opening a second buy screen until hideStoryBuy or clean resets it.
     */
    private static boolean storyBuyShown = false;
    /**
     * Held from the first lighton call until clean releases it.
     */
    private static PowerManager.WakeLock lightLock;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Called when the root activity goes away: forgets the top activity, the loading keys and the
     * rest flag, and lets the screen go off again.
     */
    public static void clean() {
        mTop = null;
        loadKeys.clear();
        loadDialog = null;
        restShown = false;
        storyBuyShown = false;
        // The null check makes a second clean call, or one with no lighton before it, do nothing
        // with the lock.
        if (lightLock != null) {
            lightLock.release();
            lightLock = null;
        }
    }

    /**
     * Nothing but clean and the next topShow call replaces this activity, so dialogs opened later
     * attach to whichever activity called last.
     */
    public static void topShow(BaseActivity activity) {
        mTop = activity;
    }

    /**
     * The top activity for starting screens, or null when it is going away. Dialogs use mTop as
     * it is, since BaseDialog does not show on a finishing activity.
     */
    private static BaseActivity top() {
        if (mTop != null && (mTop.isFinishing() || mTop.isDestroyed())) {
            return null;
        }
        return mTop;
    }

    /**
     * On the main thread the runnable runs before this returns; from any other thread it is posted
     * and runs later, in posting order.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Sets the density so that the screen is DESIGN_WIDTH dp wide, for the app and the activity.
     * The font scale the user chose is kept.
     */
    public static void fixDensity(Activity activity) {
        DisplayMetrics app = mContext.getResources().getDisplayMetrics();
        // Worked example: widthPixels 1080 gives density 3.375; with a system density of 3.0 and
        // scaledDensity 3.3 (font scale 1.1), scaled is 3.375 × 1.1 = 3.7125.
        float density = app.widthPixels / DESIGN_WIDTH;
        float scaled = density * (app.scaledDensity / app.density);
        // Both the application's and the activity's metrics are set, so resources resolved through
        // either context use the same density.
        for (DisplayMetrics dm : new DisplayMetrics[]{app, activity.getResources().getDisplayMetrics()}) {
            dm.density = density;
            dm.scaledDensity = scaled;
            // Truncated to int: density 3.375 × 160 gives densityDpi 540.
            dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }

    public static Point getWindowSize() {
        Point p = new Point();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(p);
        return p;
    }

    /**
     * A square screen.
     */
    public static boolean isSpecialScreen() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Pixel counts must match exactly, so a screen that differs by one pixel does not count.
        return dm.widthPixels == dm.heightPixels;
    }

    /**
     * Layers close themselves (CloseUI, backClose); nothing is kept per layer class.
     */
    public static void closeLayer(Class cls) {
    }

    /**
     * With a live top activity, the intent starts in that activity's task. Otherwise it goes
     * through the application context, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
     */
    private static void start(Intent intent) {
        BaseActivity activity = top();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * The caller's bundle goes in first and the "layer" extra after it, so a "layer" key in data
     * is overwritten by the class name.
     */
    public static void openLayer(Class<? extends CustomView> cls, Bundle data) {
        Intent intent = new Intent(mContext, LayerActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra("layer", cls.getName());
        start(intent);
    }

    /**
     * Layout-resource variant: LayerActivity gets only the int "layout" extra and no layer class.
     */
    public static void openLayer(int layout) {
        start(new Intent(mContext, LayerActivity.class).putExtra("layout", layout));
    }

    /**
     * Shared by the book screens: each one gets the id as the long "bookId" extra.
     */
    private static void openWithBook(Class<? extends CustomView> cls, long bookId) {
        Bundle data = new Bundle();
        data.putLong("bookId", bookId);
        openLayer(cls, data);
    }

    public static void openBook(long bookId) {
        openWithBook(CoverLayer.class, bookId);
    }

    public static void openAtlas(long bookId) {
        openWithBook(AtlasLayer.class, bookId);
    }

    public static void openStoryIndex(long bookId) {
        openWithBook(IndexLayer.class, bookId);
    }

    public static void openStoryBag(long bookId) {
        openWithBook(BagLayer.class, bookId);
    }

    /**
     * typeId, labelId and title go to StoryListLayer as extras under those same names.
     */
    public static void openBookList(int typeId, long labelId, String title) {
        Bundle data = new Bundle();
        data.putInt("typeId", typeId);
        data.putLong("labelId", labelId);
        data.putString("title", title);
        openLayer(StoryListLayer.class, data);
    }

    public static void openRoute(int type, long bookId, long labelId, boolean voice) {
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putLong("bookId", bookId);
        data.putLong("labelId", labelId);
        data.putBoolean("voice", voice);
        openLayer(RouteLayer.class, data);
    }

    public static void openHelpTip(String key) {
        Bundle data = new Bundle();
        data.putString("helpKey", key);
        openLayer(HelpTipLayer.class, data);
    }

    public static void openHelpList(String key) {
        Bundle data = new Bundle();
        data.putString("helpKey", key);
        openLayer(HelpListLayer.class, data);
    }

    /**
     * The type int reaches VolumeLayer under "type".
     */
    public static void openVolume(int type) {
        Bundle data = new Bundle();
        data.putInt("type", type);
        openLayer(VolumeLayer.class, data);
    }

    public static void openWriting(int type, String topicName, int topicType) {
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putString("topicName", topicName);
        data.putInt("topicType", topicType);
        openLayer(WritingLayer.class, data);
    }

    /**
     * Every QR screen is QRCodeLayer; the type string picks the code, and title and desc are
     * passed through as given.
     */
    private static void openQRCode(String type, String title, String desc) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", title);
        data.putString("desc", desc);
        openLayer(QRCodeLayer.class, data);
    }

    public static void openVipCode() {
        openQRCode("vip", "开通会员", "请家长扫码开通会员");
    }

    /**
     * Payment uses the same VIP QR screen as openVipCode.
     */
    public static void openPay() {
        openVipCode();
    }

    public static void openFocus() {
        openQRCode("focus", "联系客服", "微信扫码联系客服");
    }

    public static void openICP() {
        openQRCode("icp", "ICP备案查询", "扫码查询备案信息");
    }

    /**
     * payChannel 1 is Alipay, 2 WeChat (PlayerInfo.createOrder).
     */
    public static void openPayCode(int payChannel) {
        // Any channel other than 1 gets the second title, so an unknown channel is treated like 2.
        openQRCode("pay", payChannel == 1 ? "支付宝支付" : "微信支付", "请家长扫码完成支付");
    }

    public static void openPayDialog() {
        // Passes mTop as it is; when it is null, the overload returns without showing anything.
        openPayDialog(mTop);
    }

    /**
     * The VIP entry: a parent-consent tip whose button opens the VIP code, as on the player screen.
     */
    public static void openPayDialog(BaseActivity activity) {
        // Both a missing activity and a failed isBuyAuthed(true) check end the call before any
        // dialog is built.
        if (activity == null || !PlayerInfo.getInstance().isBuyAuthed(true)) {
            return;
        }
        // The open-VIP image goes in the cancel slot, no confirm image is given, and showClose
        // gets 1.
        TipDialog dlg = showTipDialog(activity, "小朋友，开通会员需要经过家长同意哦", "提示", R.drawable.qjkjstory_txt_ljkt, 0, 1);
        dlg.setLeaveListener(new BaseDialog.LeaveListen() {
            @Override
            public void onLeave(BaseDialog.LeaveType type) {
                // Because the open-VIP image sits on the cancel button, LT_Cancel is the path that
                // opens the code; every other way of leaving just closes the tip.
                if (type == BaseDialog.LeaveType.LT_Cancel) {
                    openVipCode();
                }
            }
        });
    }

    public static void openBuyDialog(CShopItem item) {
        BuyDialog dlg = new BuyDialog(mTop);
        dlg.setBuyItem(item);
        dlg.show();
    }

    /**
     * With new play data the service starts playing it. An open player screen is brought to the
     * front (the index and route layers over it close) and refreshed; otherwise it is started.
     */
    public static void openPlay(CExtra.Play extra) {
        // extra is only checked for null here: a new request starts the service and refreshes the
        // index, while null only brings the player forward.
        if (extra != null) {
            StoryService.startStoryService(mContext, StoryReceiver.ACTION_NOTIFICATION_PLAY);
            Events.getInstance().emit(Events.Event.RefreshIndex, null);
        }
        if (PlayData.getInstance().isPlayUIShow()) {
            Events.getInstance().emit(Events.Event.CloseUI, IndexLayer.class);
            Events.getInstance().emit(Events.Event.CloseUI, RouteLayer.class);
            Events.getInstance().emit(Events.Event.RefreshPlay, null);
        } else {
            start(new Intent(mContext, StoryBodyActivity.class));
        }
    }

    /**
     * The story that is playing is shown again; any other starts from its archive.
     */
    public static void continuePlay(long storyId) {
        // Both the story id and the running service must match; a matching id with no service
        // running starts again from the archive.
        if (PlayData.getInstance().getStoryId() == storyId && StoryData.getInstance().isPlayService()) {
            openPlay(null);
        } else {
            StoryData.getInstance().startStory(storyId);
        }
    }

    public static void storyAction(String action) {
        StoryService.startStoryService(mContext, action);
    }

    /**
     * res 0 means no bitmap; any other resource is decoded right away on the calling thread.
     */
    public static CExtra.Share getShare(int res, String txt, String img) {
        CExtra.Share share = new CExtra.Share();
        share.context = mTop;
        share.msg = txt;
        share.img = img;
        share.bitmap = res != 0 ? BitmapFactory.decodeResource(mContext.getResources(), res) : null;
        return share;
    }

    /**
     * Picks the root screen's layer: the sex chooser until a sex is saved (or skipped), then the
     * grade picker until a grade is saved (or skipped), then home.
     */
    public static void checkAccount(AppActivity activity) {
        PlayerInfo info = PlayerInfo.getInstance();
        // The grade is checked only after a non-zero sex, so a user with neither set sees
        // UserHeadLayer first; a null grade and an empty one both count as unset.
        if (info.getSex() == 0) {
            activity.initWithLayer(UserHeadLayer.class);
        } else if (info.getGrade() == null || info.getGrade().isEmpty()) {
            activity.initWithLayer(UserGradeLayer.class);
        } else {
            activity.initWithLayer(MainLayer.class);
        }
    }

    /**
     * true opens the rest screen once; SleepLayer gives false when it goes.
     */
    public static void showRest(boolean show) {
        // A false call only resets the flag and never closes a screen.
        if (!show) {
            restShown = false;
        } else if (!restShown) {
            restShown = true;
            openLayer(SleepLayer.class, null);
        }
    }

    /**
     * A play request refused for a locked chapter (191003 points, 193004 members) opens the buy
     * screen once, with the request and the server's answer (extra.ret) that it unlocks with.
     */
    public static void showStoryBuy(long storyId, CExtra.Play extra) {
        // A second refused request while the buy screen is open is dropped, so the screen keeps
        // the first request's values.
        if (storyBuyShown) {
            return;
        }
        storyBuyShown = true;
        Bundle data = new Bundle();
        data.putLong("storyId", storyId);
        data.putString("sceneMark", extra.sceneMark);
        data.putInt("jumpType", extra.jumpType);
        data.putLong("plotId", extra.plotId);
        data.putInt("voicePoint", extra.voicePoint);
        data.putString("voiceUrl", extra.voiceUrl);
        // Stored under "seek", not under the field's name.
        data.putInt("seek", extra.voiceSeek);
        // ret is an Object, so String.valueOf turns a null into the text "null" instead of
        // throwing.
        data.putString("ret", String.valueOf(extra.ret));
        openLayer(StoryBuyLayer.class, data);
    }

    /**
     * Until this runs (or clean), every later showStoryBuy call returns at once.
     */
    public static void hideStoryBuy() {
        storyBuyShown = false;
    }

    public static void showAward(BaseActivity activity, CExtra.Award award) {
        AwardDialog dlg = new AwardDialog(activity);
        dlg.setAward(award);
        dlg.show();
    }

    public static void showAtlas(CAtlas atlas, int lifeMs) {
        AtlasDialog dlg = new AtlasDialog(mTop);
        dlg.setAtlas(atlas, lifeMs);
        dlg.show();
    }

    /**
     * Both public overloads attach to mTop; this four-argument one passes 0 for showClose.
     */
    public static TipDialog showTipDialog(String html, String title, int cancelRes, int confirmRes) {
        return showTipDialog(mTop, html, title, cancelRes, confirmRes, 0);
    }

    public static TipDialog showTipDialog(String html, String title, int cancelRes, int confirmRes, int showClose) {
        return showTipDialog(mTop, html, title, cancelRes, confirmRes, showClose);
    }

    /**
     * Everything is set before show, so the dialog has its content when it appears. It is returned
     * so callers can add a leave listener, as openPayDialog does.
     */
    private static TipDialog showTipDialog(BaseActivity activity, String html, String title, int cancelRes, int confirmRes, int showClose) {
        TipDialog dlg = new TipDialog(activity);
        dlg.setContent(html);
        dlg.setTipTitle(title);
        dlg.setCancelRes(cancelRes);
        dlg.setConfirmRes(confirmRes);
        dlg.showClose(showClose);
        dlg.show();
        return dlg;
    }

    /**
     * Toasts use the application context, so they need no top activity; from a worker thread they
     * appear after the main-thread post runs.
     */
    private static void toast(final String txt, final int length) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, txt, length).show();
            }
        });
    }

    public static void showToastShort(String txt) {
        toast(txt, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String txt) {
        toast(txt, Toast.LENGTH_LONG);
    }

    /**
     * The loading dialog shows on the top activity while any request key is open.
     */
    public static void showLoadByKey(final String key) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The key is added even when no dialog can be shown, because there is no live top,
                // so a later hide still balances it.
                loadKeys.add(key);
                BaseActivity activity = top();
                // A further key while the dialog is up only joins the set; one dialog serves every
                // open key.
                if (loadDialog == null && activity != null) {
                    loadDialog = new LoadDialog(activity);
                    loadDialog.show();
                }
            }
        });
    }

    public static void hideLoadByKey(final String key) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Removing a key that was never added changes nothing; the dialog closes only once
                // the set is empty.
                loadKeys.remove(key);
                if (loadKeys.isEmpty()) {
                    closeLoad();
                }
            }
        });
    }

    /**
     * Also called from LoadDialog.onDismiss, so the dialog is dropped before it is closed.
     */
    public static void clearLoad() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // After this, pending hides for the dropped keys find an empty set and call
                // closeLoad on a null dialog, which does nothing.
                loadKeys.clear();
                closeLoad();
            }
        });
    }

    private static void closeLoad() {
        // The field is cleared before close runs, so a clearLoad that comes back from the dialog's
        // dismiss finds null and skips a second close.
        LoadDialog dlg = loadDialog;
        loadDialog = null;
        if (dlg != null) {
            dlg.close();
        }
    }

    /**
     * Unwraps ContextWrapper layers, such as a themed wrapper around an activity, until it reaches
     * an Activity or a plain context. Loading goes ahead only if that activity is neither
     * finishing nor destroyed, and any context that is not an activity counts as loadable.
     */
    private static boolean canLoad(View v) {
        Context c = v.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || !(((Activity) c).isFinishing() || ((Activity) c).isDestroyed());
    }

    /**
     * Null and empty urls both load as null, so the two cases behave the same in Glide.
     */
    private static String orNull(String url) {
        return url == null || url.isEmpty() ? null : url;
    }

    public static void setImgUrl(ImageView v, String url) {
        if (canLoad(v)) {
            Glide.with(v).load(orNull(url)).into(v);
        }
    }

    public static void setImgUrlCorner(ImageView v, String url, int radius) {
        if (canLoad(v)) {
            Glide.with(v).load(orNull(url)).transform(new RoundedCorners(radius)).into(v);
        }
    }

    /**
     * Avatar paths may be relative to the image host.
     */
    public static void setHeadView(ImageView v, String url) {
        // A path like "/a.png" is resolved by CUtils.getImageUrl, while a full url or null is used
        // as is.
        setImgUrl(v, url != null && url.startsWith("/") ? CUtils.getImageUrl(url) : url);
    }

    /**
     * The image, scaled to w x h, becomes the view's nine-patch background. A right or bottom
     * edge of 0 or less counts from the image's far edge.
     */
    public static void set9PatchUrl(View v, String url, final Rect rect, final int w, final int h) {
        if (!canLoad(v)) {
            return;
        }
        // override together with centerCrop makes the bitmap exactly w × h, so the rect's values
        // are in those pixels.
        Glide.with(v).asBitmap().load(orNull(url)).override(w, h).centerCrop().into(new CustomViewTarget<View, Bitmap>(v) {
            @Override
            public void onResourceReady(@NonNull Bitmap bmp, @Nullable Transition<? super Bitmap> transition) {
                // Worked example with w 200: rect.right −20 gives 180, rect.right 0 gives the full
                // 200, and rect.right 50 stays 50; bottom works the same way against the height.
                int right = rect.right > 0 ? rect.right : bmp.getWidth() + rect.right;
                int bottom = rect.bottom > 0 ? rect.bottom : bmp.getHeight() + rect.bottom;
                // buildChunk takes left, right, bottom, top in that order, unlike Rect's left,
                // top, right, bottom.
                byte[] chunk = CUtils.buildChunk(rect.left, right, bottom, rect.top);
                // The empty Rect gives the drawable zero padding.
                view.setBackground(new NinePatchDrawable(view.getResources(), bmp, chunk, new Rect(), null));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // When Glide clears the request, the background that used its bitmap is removed.
                view.setBackground(null);
            }
        });
    }

    /**
     * Saturation 0 keeps only luminance, so colors become gray; each call builds a new filter.
     */
    private static ColorMatrixColorFilter grayFilter() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        return new ColorMatrixColorFilter(cm);
    }

    public static void setImageGray(ImageView v) {
        v.setColorFilter(grayFilter());
    }

    public static void setImageNormal(ImageView v) {
        v.clearColorFilter();
    }

    /**
     * The filter sits on the paint of a hardware layer, so the view and all its children are drawn
     * gray together.
     */
    public static void setViewGray(View v) {
        Paint paint = new Paint();
        paint.setColorFilter(grayFilter());
        v.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public static void setViewNormal(View v) {
        // Dropping the layer also drops the paint and its filter, along with any layer type set on
        // the view elsewhere.
        v.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Shows as many star children as the atlas has stars.
     */
    public static void setStars(ViewGroup stars, CAtlas atlas) {
        // Worked example with 3 children and starNum 2: children 0 and 1 show and child 2 is gone;
        // a starNum above the child count shows them all.
        for (int i = 0; i < stars.getChildCount(); i++) {
            stars.getChildAt(i).setVisibility(i < atlas.getStarNum() ? View.VISIBLE : View.GONE);
        }
    }

    public static void playAnimation(View v, int animRes) {
        // Starts at once and replaces any animation already set on the view.
        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), animRes));
    }

    public static void setSpineLoop(SpineView v, String path, String anim) {
        v.setAnimation(path, anim, true);
    }

    public static void setSpineOnce(SpineView v, String path, String anim) {
        v.setAnimation(path, anim, false);
    }

    /**
     * Once laid out, the text shrinks 1sp at a time until it fits on one line or reaches minSp.
     */
    public static void checkResize(final TextView txt, final int minSp) {
        // Posted so the view has a laid-out width. A width of 0 or less fails the width > 0 check,
        // and the size is left alone.
        txt.post(new Runnable() {
            @Override
            public void run() {
                float scaled = txt.getResources().getDisplayMetrics().scaledDensity;
                int width = txt.getWidth() - txt.getPaddingLeft() - txt.getPaddingRight();
                String s = txt.getText().toString();
                // Worked example: a text size of 48px with scaledDensity 3 is 16sp; with minSp 12
                // it tries 15, 14, 13 and 12, stopping at the first that fits.
                float sp = txt.getTextSize() / scaled;
                while (width > 0 && sp > minSp && txt.getPaint().measureText(s) > width) {
                    // Math.max stops a fractional start such as 12.5 from stepping below minSp.
                    // Each setTextSize updates the paint before the next measure.
                    sp = Math.max(sp - 1, minSp);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
                }
            }
        });
    }

    /**
     * Keeps the screen on for as long as the app runs (until clean).
     */
    public static void lighton() {
        // Acquired only once; later calls do nothing until clean releases the lock and sets it
        // back to null.
        if (lightLock == null) {
            // A screen-bright wake lock acquired with no timeout keeps the screen on until release
            // is called.
            lightLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "com.pelviro.story:light");
            lightLock.acquire();
        }
    }
}
