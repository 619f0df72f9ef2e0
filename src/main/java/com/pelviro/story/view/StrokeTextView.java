/*
 * Outlined text drawn by a hidden TextView twin. The twin copies this view's attributes and layout
 * params, is measured and laid out alongside it, and is painted first so the normal text covers
 * the inner half of its stroke. The twin is never added to the view hierarchy, so this view drives
 * the twin's measure, layout and draw itself.
 */
package com.pelviro.story.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text with a dark outline: a second TextView with the same attributes, painted as a stroke,
 * is laid out on the same bounds and drawn first.
 */
public class StrokeTextView extends TextView {

    private final TextView outline;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline = new TextView(context, attrs);
        outline.setBackground(null);
        outline.setTextColor(Color.parseColor("#523E34"));
        outline.getPaint().setStyle(Paint.Style.STROKE);
        // Stroke width is an eighth of the text size at construction, for example 8 px for 64 px
        // text. Later size changes through refreshText leave it as it is.
        outline.getPaint().setStrokeWidth(getTextSize() / 8);
    }

    /**
     * Gives the outline the current text and size after setText.
     */
    public void refreshText() {
        outline.setText(getText());
        outline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        // onMeasure copies only the text, so this method also copies the size and asks for a new
        // measure and draw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outline.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        outline.setText(getText());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        outline.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The outline gets parent-relative bounds, but draw paints on the canvas already
        // positioned for this view, so only the width and height matter.
        outline.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the filled glyphs land on top of the stroke and only its
        // outer part shows.
        outline.draw(canvas);
        super.onDraw(canvas);
    }
}
