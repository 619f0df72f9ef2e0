package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelviro.story.layer.MainLayer;
import com.pelviro.story.layer.ProtocolLayer;
import com.pelviro.story.layer.UserHeadLayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheTermsAndAgreeingSignsIn() {
        Host.launch(XTCAppActivity.class);
        assertNotNull(Host.find(ProtocolLayer.class));
        Host.click(R.id.btn_confirm);
        assertNotNull(Host.find(UserHeadLayer.class));
        assertEquals("您取消了授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skippingSexAndGradeLandsOnHome() {
        Host.home();
        System.out.println(ApiServer.requests());
        System.out.println(Host.texts());
        assertNotNull(Host.find(MainLayer.class));
    }
}
