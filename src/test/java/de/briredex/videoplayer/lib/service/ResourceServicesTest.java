/*
 * Checks where LanguageResource and ThemeResource get their data. The English texts come from the
 * app's assets when the screen starts, while themes and other languages are fetched from the
 * server named by DOMAIN_NAME_KEY, here a PortalStub. Both resources are singletons, so they are
 * removed after the domain is set and before AppHost.launch(); otherwise they would keep what was
 * built for the previous server.
 */
package de.briredex.videoplayer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import de.briredex.player.AppHost;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.R;
import de.briredex.videoplayer.lib.model.LanguageResource;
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
public class ResourceServicesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        PortalStub.stop();
        AppHost.reset();
    }

    @Test
    public void languageAndThemeComeFromTheAssetsAndTheServer() throws Exception {
        // Started inside the test rather than in setUp, but still stopped by tearDown.
        PortalStub portal = PortalStub.start(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        // As after a change of the domain: the resources are built again for the new server.
        Config.getInstance(app).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
        LanguageResource.removeInstance();
        ThemeResource.removeInstance();
        Activity activity = AppHost.launch();

        // The screen's start loaded the shipped English texts.
        assertEquals("en", LanguageResource.getInstance(app).getCurrentLangaugeSelected());
        assertEquals("Welcome on board", LanguageResource.getInstance(app).getValue("Video.Player.Tutorial.One.Title"));

        // A theme from the server reaches the screen through the ResourceReceiver.
        Button start = activity.findViewById(R.id.open_button);
        // The loaded theme reaches the screen on the main thread. Idling the looper delivers it
        // before the button's colour is read, and rgb(255, 200, 0) is the night theme's colour for
        // open_button.
        new ThemeResourceService(app).loadResources("night");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("night", ThemeResource.getInstance(app).getCurrentThemeSelected());
        assertEquals(Color.rgb(255, 200, 0), ((ColorDrawable) start.getBackground()).getColor());

        // A theme the server does not have leaves no theme selected.
        new ThemeResourceService(app).loadResources("missing");
        // Read without idling the looper: the failed load clears the selection at once, although
        // "night" was selected before.
        assertNull(ThemeResource.getInstance(app).getCurrentThemeSelected());

        // A language file from the server.
        LanguageResource language = LanguageResource.getInstance(app);
        // retrieveAndLoadResource fetches "de" from the server; setCurrentResource makes it the
        // resource that getValue reads.
        language.setCurrentResource(language.retrieveAndLoadResource(app, "de"));
        assertEquals("Erneut versuchen", language.getValue("Video.Player.Error.TryAgain.btn"));
    }
}
