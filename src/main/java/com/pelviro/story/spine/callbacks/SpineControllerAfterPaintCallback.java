/*
 * Functional callback that takes the controller, the canvas and the array of SkeletonRenderer
 * render commands, usable as a lambda.
 */
package com.pelviro.story.spine.callbacks;

import android.graphics.Canvas;

import com.badlogic.gdx.utils.Array;
import com.pelviro.story.spine.SkeletonRenderer;
import com.pelviro.story.spine.SpineController;

@FunctionalInterface
public interface SpineControllerAfterPaintCallback {
	public void execute(SpineController controller, Canvas canvas, Array<SkeletonRenderer.RenderCommand> commands);
}
