/*
 * Animates a row of bar views in a LinearLayout as a symmetric bar display: initLines sets heights
 * that rise toward the middle, startAnimate sets the swing, and each stepLines call moves every
 * bar by one shared offset that bounces between 0 and a maximum. initLines must run after layout,
 * once the row has a height, and before any other call, since they all read its heights list.
 * stopAnimate halts stepping and restores the initial heights.
 */
package com.pelviro.story.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class VoiceLines {
    private LinearLayout layLines;
    private int stepHeight = 0;
    private int maxHeight = 8;
    private int lastHeight = 0;
    ArrayList<Integer> heights;

    public VoiceLines(LinearLayout lines) {
        layLines = lines;
    }

    /**
     * Needs at least three children, or maxIdx is 0 and the division fails. With 7 children and
     * height 100: maxIdx 3, step 30, so pairs 2/4, 1/5 and 0/6 get 70, 40 and 10, while the middle
     * child keeps its own layout and is recorded as 100.
     */
    public void initLines() {
        int childs = layLines.getChildCount();
        int maxIdx = ((childs + 1) / 2) - 1;
        int layHeight = layLines.getHeight(), vh = layHeight;
        int step = vh * 90 / 100 / maxIdx;
        heights = new ArrayList<>(childs);
        for (int j = 0; j < childs; j++)
        {
            heights.add(layHeight);
        }
        for (int i = maxIdx - 1; i >= 0; i--) {
            View v = layLines.getChildAt(i);
            ViewGroup.LayoutParams lPara = v.getLayoutParams();
            vh -= step;
            lPara.height = vh;
            v.setLayoutParams(lPara);
            heights.set(i, vh);

            v = layLines.getChildAt(childs - i - 1);
            lPara = v.getLayoutParams();
            lPara.height = vh;
            v.setLayoutParams(lPara);
            heights.set(childs - i - 1, vh);
        }
    }

    /**
     * Every child must be an ImageView because of the cast.
     */
    public void resetLines() {
        int childs = layLines.getChildCount();
        for (int i = 0; i < childs; i++) {
            ImageView v = (ImageView) layLines.getChildAt(i);
            ViewGroup.LayoutParams lPara = v.getLayoutParams();
            lPara.height = heights.get(i);
            v.setLayoutParams(lPara);
        }
    }

    /**
     * Example: height 100, offset 10, recorded height 100 gives 110, which is folded back below
     * the top to 90.
     */
    public void stepLines() {
        if (stepHeight == 0) return;
        lastHeight = Math.max(0, Math.min(lastHeight + stepHeight, maxHeight));
        if (lastHeight >= maxHeight || lastHeight == 0) stepHeight = -stepHeight;
        int layHeight = layLines.getHeight();
        for (int i = 0; i < layLines.getChildCount(); i++) {
            View line = layLines.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
            int height  = heights.get(i) + lastHeight;
            if (height > layHeight)
                height = layHeight + layHeight - height;
            layoutParams.height = height;
            line.setLayoutParams(layoutParams);
        }
    }

    /**
     * The swing is the gap between the row height and the outer bar, stepped in eighths; a gap
     * under 8 gives step 0 and no animation.
     */
    public void startAnimate() {
        if (stepHeight == 0) {
            maxHeight = layLines.getHeight() - heights.get(0);
            stepHeight = maxHeight / 8;
            lastHeight = 0;
        }
    }

    public void stopAnimate() {
        stepHeight = 0;
        resetLines();
    }
}
