/*
 * Functional interface that produces an AndroidSkeletonDrawable, usable as a lambda.
 */
package com.pelviro.story.spine.callbacks;

import com.pelviro.story.spine.AndroidSkeletonDrawable;

@FunctionalInterface
public interface AndroidSkeletonDrawableLoader {
	AndroidSkeletonDrawable load();
}
