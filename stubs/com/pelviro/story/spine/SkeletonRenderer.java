// Stand-in for the Spine Android runtime's renderer: not rebuilt, only its render command type.
package com.pelviro.story.spine;

public class SkeletonRenderer {

    public static class RenderCommand {
    }
}
