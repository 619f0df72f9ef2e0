// Stand-in for the Spine Android runtime's fixed bounds provider: always the given rectangle.
package com.pelviro.story.spine.bounds;

import com.pelviro.story.spine.AndroidSkeletonDrawable;

public class RawBounds implements BoundsProvider {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public RawBounds(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bounds computeBounds(AndroidSkeletonDrawable drawable) {
        return new Bounds(x, y, width, height);
    }
}
