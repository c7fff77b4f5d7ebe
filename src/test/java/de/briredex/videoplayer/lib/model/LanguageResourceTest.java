package de.briredex.videoplayer.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageResourceTest {

    private PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(0, 0);
    }

    @After
    public void stopPortal() {
        LanguageResource.removeInstance();
        PortalStub.stop();
    }

    @Test
    public void languageFileIsDownloadedAndItsTextsReplaceTheBundledOnes() {
        Context context = RuntimeEnvironment.getApplication();
        Config.getInstance(context).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
        LanguageResource.removeInstance();
        LanguageResource language = LanguageResource.getInstance(context);
        language.setDefaultResource(context);

        language.setCurrentResource(language.retrieveAndLoadResource(context, "de"));
        assertEquals("Erneut versuchen", language.getValue("Video.Player.Error.TryAgain.btn"));
        // a text the download lacks comes from the bundled English file
        assertEquals("Connecting to the portal…", language.getValue("Server.Connection.Info.Loading"));

        assertNull(language.retrieveAndLoadResource(context, "xx"));
    }
}
