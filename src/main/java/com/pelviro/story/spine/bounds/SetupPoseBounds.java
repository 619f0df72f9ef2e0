package com.pelviro.story.spine.bounds;

import com.pelviro.story.spine.AndroidSkeletonDrawable;

/**
 * BoundsProvider that uses the bounds of the skeleton's setup pose.
 */
public class SetupPoseBounds implements BoundsProvider {
    @Override
    public Bounds computeBounds(AndroidSkeletonDrawable drawable) {
        // A new Bounds is built on every call from the skeleton's current state.
        return new Bounds(drawable.getSkeleton());
    }
}
