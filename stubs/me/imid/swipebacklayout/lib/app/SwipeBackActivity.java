// Stand-in for the swipe-back library's activity: wraps the content view in a SwipeBackLayout.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends Activity {

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null)
            swipeBackLayout = new SwipeBackLayout(this);
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, getSwipeBackLayout(), false);
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The library instead wraps the window's decor content in its layout in onPostCreate, not
     * through setContentView.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.removeAllViews();
        layout.addView(view, params);
        if (layout.getParent() == null)
            super.setContentView(layout);
    }
}
