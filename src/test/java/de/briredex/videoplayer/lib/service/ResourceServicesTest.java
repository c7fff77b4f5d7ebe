package de.briredex.videoplayer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import de.briredex.player.AppHost;
import de.briredex.videoplayer.lib.R;
import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceServicesTest {

    private static final String DARK_THEME = "<Resources><Resource id=\"Video.Player.Tutorial.OpenBtn.Color\">"
            + "<DefaultValue>0,0,0</DefaultValue></Resource></Resources>";
    private static final String GERMAN = "{\"Video\":{\"Player\":{\"Tutorial\":{\"One\":{\"Title\":\"Willkommen an Bord\"}}}}}";

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void languageAndThemeComeFromTheAssetsAndTheServer() throws Exception {
        HttpServer portal = AppHost.server(200, "portal");
        portal.createContext("/player/theme/", exchange -> AppHost.respond(exchange,
                exchange.getRequestURI().getPath().endsWith("player.theme.dark.xml") ? 200 : 404, DARK_THEME));
        portal.createContext("/src/resources/languages/locale-de.json", exchange -> AppHost.respond(exchange, 200, GERMAN));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // As after a change of the domain: the resources are built again for the new server.
            Config.getInstance(app).setString(AppConstants.DOMAIN_NAME_KEY, AppHost.url(portal));
            LanguageResource.removeInstance();
            ThemeResource.removeInstance();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            AppHost.awaitConnectionCheck();

            // The screen's start loaded the shipped English texts.
            assertEquals("en", LanguageResource.getInstance(app).getCurrentLangaugeSelected());
            assertEquals("Welcome on board", LanguageResource.getInstance(app).getValue("Video.Player.Tutorial.One.Title"));

            // A theme from the server reaches the screen through the ResourceReceiver.
            Button start = activity.findViewById(R.id.open_button);
            new ThemeResourceService(app).loadResources("dark");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("dark", ThemeResource.getInstance(app).getCurrentThemeSelected());
            assertEquals(Color.BLACK, ((ColorDrawable) start.getBackground()).getColor());

            // A theme the server does not have leaves no theme selected.
            new ThemeResourceService(app).loadResources("missing");
            assertNull(ThemeResource.getInstance(app).getCurrentThemeSelected());

            // A language file from the server.
            LanguageResource language = LanguageResource.getInstance(app);
            language.setCurrentResource(language.retrieveAndLoadResource(app, "de"));
            assertEquals("Willkommen an Bord", language.getValue("Video.Player.Tutorial.One.Title"));
        } finally {
            portal.stop(0);
        }
    }
}
