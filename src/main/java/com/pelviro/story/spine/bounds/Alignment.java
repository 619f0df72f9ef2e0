/*
 * Nine anchor points, each a pair of unit offsets: x runs -1 left, 0 center, 1 right, and y runs
 * -1 top, 0 center, 1 bottom.
 */
package com.pelviro.story.spine.bounds;

public enum Alignment {
    TOP_LEFT(-1, -1), TOP_CENTER(0, -1), TOP_RIGHT(1, -1),
    CENTER_LEFT(-1, 0), CENTER(0, 0), CENTER_RIGHT(1, 0),
    BOTTOM_LEFT(-1, 1), BOTTOM_CENTER(0, 1), BOTTOM_RIGHT(1, 1);

    private final float x;
    private final float y;

    Alignment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
