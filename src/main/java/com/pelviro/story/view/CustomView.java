/*
 * Base for screen views that inflate a layout into themselves during construction and then let
 * subclasses wire it. A view with id close calls the activity's backClose once CUtils.click
 * approves. Each id returned by getClicks that is found in the layout routes to onClick, and
 * initView runs last. All of this runs inside the constructor, so subclass overrides of getClicks
 * and initView run before the subclass's own field initializers.
 */
package com.pelviro.story.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelviro.story.R;
import com.pelviro.story.manager.CUtils;

public class CustomView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set on the first detach from a window and never cleared.
     */
    private boolean isOver = false;
    protected BaseActivity mContext;
    protected View mView;

    public CustomView(BaseActivity activity, int resource) {
        this(activity, null, resource);
    }

    public CustomView(BaseActivity activity, AttributeSet attrs,
            int resource) {
        super(activity, attrs);
        mContext = activity;
        init(activity, resource);
    }
    
    private void init(Context context, int resource) {
        // With this view as the root, inflate attaches the layout as a child and returns the root,
        // so mView is this view, not the layout's top element.
        mView = LayoutInflater.from(context).inflate(resource, this);
       
        View btn_close = mView.findViewById(R.id.close);
        if (btn_close != null) {
            btn_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null))  return;
                    mContext.backClose();
                }
            });
        }
        
        // A null array is skipped, as are ids that are absent from the layout.
        int[] clicks = getClicks();
        if (clicks != null) {
            for (int clk : clicks) {
                View v = mView.findViewById(clk);
                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
        }
        
        initView(mView);
    }
    
    protected void initView(View rootView) {
        
    }
    
    public void setup(Bundle bundle) {
        
    }
    
    protected int[] getClicks() {
        return null;
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Called on every attach to a window; the other public hooks are empty and are not called
        // from within this class.
        onAttached();
    }
    public void onAttached() {
        
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        if (!isOver) {
            isOver = true;
        }
    }
    public void onDetached() {
        
    }
    
    public void onResume() {
        
    }
    
    public void onPause() {
        
    }
}
