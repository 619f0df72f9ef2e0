/*
 * Functional callback that takes the controller and the canvas, without render commands.
 */
package com.pelviro.story.spine.callbacks;

import android.graphics.Canvas;

import com.pelviro.story.spine.SpineController;

@FunctionalInterface
public interface SpineControllerBeforePaintCallback {
	public void execute(SpineController controller, Canvas canvas);
}
