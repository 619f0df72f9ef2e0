package com.pelviro.story;

import static org.junit.Assert.assertNotNull;

import com.pelviro.story.layer.ProtocolLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void serve() {
        Host.serve();
    }

    @Test
    public void firstRunShowsTheTerms() {
        Host.launch(XTCAppActivity.class);
        assertNotNull(Host.find(ProtocolLayer.class));
        System.out.println(Host.texts());
    }
}
