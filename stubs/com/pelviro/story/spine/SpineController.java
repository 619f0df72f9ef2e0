// Stand-in for the Spine Android runtime's controller: a type for the callbacks only.
package com.pelviro.story.spine;

public class SpineController {
}
