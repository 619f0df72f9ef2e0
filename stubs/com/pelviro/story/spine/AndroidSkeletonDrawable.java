// Stand-in for the Spine Android runtime's skeleton drawable: holds a spine-libgdx Skeleton, draws nothing.
package com.pelviro.story.spine;

import com.esotericsoftware.spine.Skeleton;

public class AndroidSkeletonDrawable {

    private final Skeleton skeleton;

    public AndroidSkeletonDrawable(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }
}
