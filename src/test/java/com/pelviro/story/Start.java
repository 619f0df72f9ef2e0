/*
 * Starts the app once, cold or, with the agree property, through Host.home(). It then saves a
 * screenshot and prints the screen's texts for a person to read; it asserts nothing.
 */
package com.pelviro.story;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app from its launcher on the API stand-in, as the watch would, and ends by
 * itself after writing a screenshot of what the screen shows (target/start.png) and printing its texts.
 * On a first run the screen is the terms; with -Dagree=true the terms are agreed, and after sign-in
 * the screen is home (the sex and grade choosers are skipped).
 * Run it with: mvn -B -q test -Dtest=Start [-Dagree=true]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("agree")) {
            Host.home();
        } else {
            Host.launch(XTCAppActivity.class);
        }
        File png = new File(System.getProperty("buildDir", "target"), "start.png");
        Host.screenshot(png);
        System.out.println("Screen (" + png + "):\n" + Host.texts());
    }
}
