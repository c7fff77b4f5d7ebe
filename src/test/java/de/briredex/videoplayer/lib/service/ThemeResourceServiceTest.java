package de.briredex.videoplayer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeResourceServiceTest {

    private PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(0, 0);
    }

    @After
    public void stopPortal() {
        ThemeResource.removeInstance();
        PortalStub.stop();
    }

    @Test
    public void selectedThemeIsDownloadedOverTheBundledOneAndAnUnknownOneFallsBack() {
        Context context = RuntimeEnvironment.getApplication();
        Config.getInstance(context).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
        ThemeResource.removeInstance();
        ThemeResourceService service = new ThemeResourceService(context);

        service.loadResources("night");
        ThemeResource theme = ThemeResource.getInstance(context);
        assertEquals("night", theme.getCurrentThemeSelected());
        assertEquals("255,200,0", theme.getValue("Video.Player.Tutorial.OpenBtn.Color"));
        assertEquals("20,20,40", theme.getValue("Video.Player.Popup.Title.BGColor"));

        service.loadResources("unknown");
        assertNull(theme.getCurrentThemeSelected());
        // the bundled default theme answers again
        assertEquals("255,255,255", theme.getValue("Video.Player.Tutorial.OpenBtn.Color"));
        assertNull(theme.getValue("Video.Player.Popup.Title.BGColor"));
    }
}
