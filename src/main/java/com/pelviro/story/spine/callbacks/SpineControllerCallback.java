/*
 * Functional callback that receives only the SpineController, usable as a lambda.
 */
package com.pelviro.story.spine.callbacks;

import com.pelviro.story.spine.SpineController;

@FunctionalInterface
public interface SpineControllerCallback {
	public void execute(SpineController controller);
}
