/*
 * Offers sharing a message and picture to chat or to moments, using the base dialog's cancel and
 * confirm buttons as the two share targets. setShare stores the content, may start an image
 * download, and shows the dialog; each button then passes the stored message and bitmap to
 * XTCUtils.
 */
package com.pelviro.story;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

public class ShareDialog extends BaseDialog {
    
    
    private String _msg;
    private Bitmap _bitmap;
    
    public ShareDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_share);
        
        
        
    }
    
    @Override
    protected void initView(View layout) {
        
        // Each button is hidden when XTCUtils reports its target unavailable, so the dialog may
        // offer one target or neither.
        if (XTCUtils.canShareChat(mContext)) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        
        if (XTCUtils.canShareMoment(mContext)) {
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }
        
    }
    
    
    public void setShare(String msg, Bitmap bitmap, String img) {
        _msg = msg;
        _bitmap = bitmap;
        
        if (img != null && !img.isEmpty()) {
            try {
                RequestBuilder<Bitmap> req = Glide.with(mContext).asBitmap().load(img);
                // The download runs asynchronously at original size and bypasses the memory cache;
                // until it completes, or if it fails, the bitmap argument is what gets shared.
                req = req.skipMemoryCache(true).override(Target.SIZE_ORIGINAL);
                req.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        _bitmap = bitmap;
                    }
                    
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        showClose(1);
    }
    
    @Override
    protected void onClickCancel() {
        // The base handler runs first, then the share uses whatever message and bitmap are held at
        // click time.
        super.onClickCancel();
        XTCUtils.shareToChat(mContext, _msg, _bitmap);
    }
    
    @Override
    protected void onClickConfirm() {
        super.onClickConfirm();
        XTCUtils.shareToMoment(mContext, _msg, _bitmap);
    }
}
