/*
 * Base for popup dialogs that inflate their layout only after they appear, using the owning
 * activity as a registry keyed by the concrete class name. The constructor picks a theme and makes
 * the dialog its own show and dismiss listener. show() skips the dialog when the key is already
 * registered; onShow registers it, inflates the layout, then runs the initView and initNotch
 * hooks; onDismiss unregisters it. Clicks on the close, btn_cancel and btn_confirm ids set a leave
 * type that onDismiss reports to an optional LeaveListen. Button images and the close flag are
 * read during inflation, so their setters must run before show.
 */
package com.pelviro.story.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelviro.story.R;
import com.pelviro.story.core.UI;
import com.pelviro.story.manager.CUtils;

public class BaseDialog extends Dialog implements 
 DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * Owning activity that holds the dialog registry; onShow and onDismiss dereference it, so only
     * the three-argument constructor path sets it.
     */
    protected BaseActivity mContext;
    /**
     * Layout inflated in onShow; zero makes onShow dismiss the dialog at once.
     */
    private int _resId;
    
    private View btnClose;
    /**
     * Only the value 1 shows the close button; the default 0 hides it.
     */
    private int _close;
    protected View btnCancel;
    /**
     * Image resources for the first child of the cancel and confirm buttons; zero keeps the
     * layout's own image and visibility.
     */
    private int _cancel;
    protected View btnConfirm;
    private int _confirm;
    
    /**
     * LT_Init means no button closed the dialog; the other three name the button that did.
     */
    public enum LeaveType {
        LT_Init,
        LT_Close,
        LT_Cancel,
        LT_Confirm
    }
    public interface LeaveListen {
        void onLeave(LeaveType type);
    }
    
    /**
     * Set only by onClickClose, onClickCancel and onClickConfirm, and back to LT_Init at each
     * dismiss. A dismiss from the back key or from code leaves it LT_Init, so no listener call follows.
     */
    private LeaveType leaveType = LeaveType.LT_Init;
    
    protected BaseDialog(BaseActivity context) {
        super(context);
    }

    /**
     * The theme must be known before super runs, so it is chosen inline; a missing global setting
     * reads as 0 and falls through to UI.isSpecialScreen().
     */
    public BaseDialog(BaseActivity context, int resource, int themeResId) {
        // special screens use their own dialog theme
        super(context, 
             (Settings.Global.getInt(context.getContentResolver(), 
             "com.xxun.is_special_screen", 0) == 1 || UI.isSpecialScreen()) ?
              R.style.dialog_bsd_theme : themeResId);
        
        setTitle(R.string.qjkjstory_app_name);
        mContext = context;
        _resId = resource;
        
        // Dialog keeps one listener of each kind, so a later setOnDismissListener or
        // setOnShowListener call would replace these and skip the registry bookkeeping.
        setOnDismissListener(this);
        setOnShowListener(this);
    }
    public BaseDialog(BaseActivity context, int resource) {
        this(context, resource, R.style.qjkjstory_island_custom_dialog_2);
    }
    
    /**
     * The window is already up here, so a duplicate that slipped past show(), or a dialog with no
     * layout, closes again. Registration comes before inflation, so subclasses see fully wired
     * buttons in initView.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        String mKey = getClass().getName();
        if (mContext.hasDialog(mKey) || _resId == 0) {
            dismiss();
        } else {
            mContext.showDialog(mKey, this);
            init(mContext, _resId);
            initView(mLayout);
            initNotch(mLayout);
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregisters before the listener runs, so the registry no longer holds this dialog during
        // onLeave.
        mContext.hideDialog(getClass().getName(), this);
        
        if (leaveType != LeaveType.LT_Init && mLeaveListener != null) {
            mLeaveListener.onLeave(leaveType);
        }
        // Reset so that a later show of the same instance starts unreported again.
        leaveType = LeaveType.LT_Init;
    }
    
    protected void onClickClose() {
        leaveType = LeaveType.LT_Close;
        dismiss();
    }
    protected void onClickCancel() {
        leaveType = LeaveType.LT_Cancel;
        dismiss();
    }
    protected void onClickConfirm() {
        leaveType = LeaveType.LT_Confirm;
        dismiss();
    }
    
    @Override
    public void onClick(View v) {
        // A false result from CUtils.click drops the click without changing leaveType.
        if (!CUtils.click(v, false)) {
            return;
        }
        
        int id = v.getId();
        if (id == R.id.close) {
            onClickClose();
        } else if (id == R.id.btn_cancel) {
            onClickCancel();
        } else if (id == R.id.btn_confirm) {
            onClickConfirm();
        }
    }
    
    // button id:close,btn_cancel,btn_confirm
    private View mLayout;
    /**
     * Inflating with a null parent drops the root's own layout params; setContentView replaces
     * them with match-parent on both axes.
     */
    private void init(Context context, int resource) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mLayout = inflater.inflate(resource, null, false);
        
        btnClose = mLayout.findViewById(R.id.close);
        btnCancel = mLayout.findViewById(R.id.btn_cancel);
        btnConfirm = mLayout.findViewById(R.id.btn_confirm);
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
            btnClose.setVisibility(_close == 1 ? View.VISIBLE : View.GONE);
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(this);
            if (_cancel != 0) {
                // With a custom image set, the button must be a ViewGroup whose first child is an
                // ImageView; the button becomes visible only in that case.
                ImageView img = (ImageView)((ViewGroup)btnCancel).getChildAt(0);
                img.setImageResource(_cancel);
                btnCancel.setVisibility(View.VISIBLE);
            }
        }
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(this);
            if (_confirm != 0) {
                ImageView img = (ImageView)((ViewGroup)btnConfirm).getChildAt(0);
                img.setImageResource(_confirm);
                btnConfirm.setVisibility(View.VISIBLE);
            }
        }
        
        setContentView(mLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Outside touches do not close the dialog, but the back key does.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    
    protected void initView(View rootView) {
        
    }
    
    protected void initNotch(View rootView) {
        
    }
    
    @Override
    public void show() {
        // Refuses to show while the activity already holds a dialog under this class name, or is
        // finishing.
        String mKey = getClass().getName();
        if (mContext != null && !mContext.hasDialog(mKey) && !mContext.isFinishing()) {
            super.show();
        }
    }
    
    @Override
    public void dismiss() {
        // Only a showing dialog is dismissed, so calls made before show or after a close are
        // ignored.
        if (mContext != null && isShowing()) {
            super.dismiss();
        }
    }
    
    
    private LeaveListen mLeaveListener;
    public void setLeaveListener(LeaveListen listener) {
        mLeaveListener = listener;
    }
    public void setCancelRes(int resId) {
        _cancel = resId;
    }
    public void setConfirmRes(int resId) {
        _confirm = resId;
    }
    /**
     * Read when onShow inflates the layout; pass 1 to show the close button.
     */
    public void showClose(int show) {
        _close = show;
    }
}
