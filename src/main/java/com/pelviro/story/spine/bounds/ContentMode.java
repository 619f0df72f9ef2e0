/*
 * Declares two content modes, FIT and FILL, with no behavior.
 */
package com.pelviro.story.spine.bounds;

public enum ContentMode {
    FIT, FILL
}
