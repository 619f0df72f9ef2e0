/*
 * Follows the first-start flow through Host: the terms screen, sign-in, and the sex and grade
 * choosers. Each step is checked by the layers Host finds, the latest toast and the requests
 * ApiServer logged. The third test installs a bare PackageInfo through Robolectric before
 * launching.
 */
package com.pelviro.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pelviro.story.layer.MainLayer;
import com.pelviro.story.layer.ProtocolLayer;
import com.pelviro.story.layer.UserGradeLayer;
import com.pelviro.story.layer.UserHeadLayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import apistub.ApiServer;

public class StartTest extends AppTest {

    /** J1: a first run waits on the terms; a later run, with the terms agreed, signs in at once. */
    @Test
    public void firstRunShowsTheTermsAndALaterRunLogsInAtOnce() {
        Host.launch(XTCAppActivity.class);
        assertNotNull(Host.find(ProtocolLayer.class));
        // Nothing reaches the server before the terms are agreed.
        assertTrue(ApiServer.requests().isEmpty());
        Host.close();
        Host.home();
        Host.close();
        // A new run: nothing that the last one started (the home popup jumps as it goes) is pending.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
        }
        Host.launch(XTCAppActivity.class);
        Host.follow();
        assertNull(Host.find(ProtocolLayer.class));
        assertNotNull(Host.find(MainLayer.class));
    }

    /** J3: with no host app the watch sign-in answers "-3"; the app logs in through the server with an empty code. */
    @Test
    public void agreeingSignsInThroughTheWatchAndAsksForTheSex() {
        Host.launch(XTCAppActivity.class);
        Host.click(R.id.btn_confirm);
        List<String> seen = ApiServer.requests();
        assertTrue(seen.get(0).startsWith("POST cif/login/bbkLoginEncrypt"));
        // The logged line is method, path and JSON body, e.g. POST cif/login/bbkLoginEncrypt
        // {"encryptStr":"…"}. Splitting on quotes puts the key at index 1 and the Base64 value at
        // index 3.
        String login = seen.get(0).split("\"")[3];
        assertTrue(new String(Base64.getDecoder().decode(login), StandardCharsets.UTF_8).contains("\"code\":\"\""));
        assertTrue(seen.toString().contains("GET story/api/category/homeList"));
        assertEquals("您取消了授权", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.find(UserHeadLayer.class));
    }

    /** J3: a watch sign-in app that declares no version (no meta-data) answers "-3" as an absent one does. */
    @Test
    public void aSignInAppWithoutMetaDataAnswersAsAnAbsentOne() {
        PackageInfo host = new PackageInfo();
        // This package has an applicationInfo but no metaData bundle at all, not just a bundle
        // missing the version key.
        host.packageName = "com.brirevan.setting";
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        shadowOf(Host.app().getPackageManager()).installPackage(host);
        Host.launch(XTCAppActivity.class);
        Host.click(R.id.btn_confirm);
        assertEquals("您取消了授权", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.find(UserHeadLayer.class));
    }

    /** J6: the sex and grade chosen are saved and the flow lands on home (Host.home() takes the skips). */
    @Test
    public void choosingSexAndGradeLandsOnHome() {
        Host.launch(XTCAppActivity.class);
        Host.click(R.id.btn_confirm);
        Host.click(R.id.btn_boy);
        Host.click(R.id.btn_confirm);
        assertNotNull(Host.find(UserGradeLayer.class));
        Host.click(R.id.close);
        assertNotNull(Host.find(MainLayer.class));
        String seen = ApiServer.requests().toString();
        // contains() matches the tail of the logged path plus its JSON body. Sex 1 follows
        // btn_boy, and grade 0 follows closing the grade layer.
        assertTrue(seen.contains("saveSex {\"playerId\":\"20001\",\"sex\":1}"));
        assertTrue(seen.contains("saveGrade {\"playerId\":\"20001\",\"grade\":0}"));
    }
}
