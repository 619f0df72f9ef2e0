// Stand-in for the Spine Android runtime's view: no renderer, a plain oval in the bounds while an animation is set.
package com.pelviro.story.spine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.pelviro.story.spine.bounds.Bounds;
import com.pelviro.story.spine.bounds.BoundsProvider;

public class SpineView extends View {

    private static final int ONCE_MS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Runnable clear = () -> setAnimation(null, null, true);
    private BoundsProvider boundsProvider;
    private AndroidSkeletonDrawable drawable;
    private String animation;
    private boolean touchScale;

    public SpineView(Context context) {
        super(context);
    }

    public SpineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchScale(boolean touchScale) {
        this.touchScale = touchScale;
    }

    public void setBoundsProvider(BoundsProvider boundsProvider) {
        this.boundsProvider = boundsProvider;
        invalidate();
    }

    /**
     * The skeleton at path has no art here, so the animation shows as an oval in a colour taken
     * from the path; once (loop false) it shows for a short while, a null animation shows nothing.
     */
    public void setAnimation(String path, String animation, boolean loop) {
        removeCallbacks(clear);
        this.animation = animation;
        drawable = animation == null ? null : new AndroidSkeletonDrawable(new Skeleton(new SkeletonData()));
        if (path != null)
            paint.setColor(Color.HSVToColor(160, new float[]{(path.hashCode() & 0xff) * 360f / 256, 0.6f, 0.95f}));
        if (animation != null && !loop)
            postDelayed(clear, ONCE_MS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animation == null)
            return;
        rect.set(0, 0, getWidth(), getHeight());
        if (boundsProvider != null) {
            // Fit the bounds into the view, centred.
            Bounds b = boundsProvider.computeBounds(drawable);
            float scale = (float) Math.min(getWidth() / b.getWidth(), getHeight() / b.getHeight());
            float w = (float) b.getWidth() * scale;
            float h = (float) b.getHeight() * scale;
            rect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        canvas.drawOval(rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchScale && event.getActionMasked() == MotionEvent.ACTION_DOWN)
            animate().scaleX(0.9f).scaleY(0.9f).setDuration(100)
                    .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(100));
        return super.onTouchEvent(event);
    }
}
