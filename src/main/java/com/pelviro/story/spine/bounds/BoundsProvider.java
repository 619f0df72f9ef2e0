package com.pelviro.story.spine.bounds;

import com.pelviro.story.spine.AndroidSkeletonDrawable;

/**
 * Calculates the bounds of a skeleton.
 */
public interface BoundsProvider {
    /**
     * Computes the bounds of the skeleton.
     *
     * @return bounds of the skeleton
     * @param drawable the drawable holding the skeleton
     */
    Bounds computeBounds(AndroidSkeletonDrawable drawable);
}
