/*
 * Debug overlay that paints a small filled blue square onto the given canvas at the world position
 * of every bone in the drawable's skeleton.
 */
package com.pelviro.story.spine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

public class DebugRenderer {

    public DebugRenderer() {

    }

    public void render(AndroidSkeletonDrawable skeletonDrawable, Canvas canvas, Array<SkeletonRenderer.RenderCommand> commands) {
        Paint localPaint = new Paint();
        localPaint.setColor(Color.BLUE);
        localPaint.setStyle(Paint.Style.FILL);


        int size = 5;

        for (Bone bone : skeletonDrawable.getSkeleton().getBones()) {
            float x = bone.getWorldX();
            float y = bone.getWorldY();
            // Centers a 5-unit square on the bone: a bone at (100, 40) covers 97.5 to 102.5
            // horizontally and 37.5 to 42.5 vertically.
            RectF localRect = new RectF(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f);
            canvas.drawRect(localRect, localPaint);
        }
    }
}
