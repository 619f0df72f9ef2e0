/*
 * Sets up each Robolectric app test: before each test, Host serves fresh server state; after it,
 * Host stops playback and closes every open activity.
 */
package com.pelviro.story;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that runs the app under Robolectric on the API stand-in; the app is left as a user leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void serve() {
        Host.serve();
    }

    @After
    public void leave() {
        Host.close();
    }
}
