/*
 * Checks what the Application's onCreate leaves behind: the static welcome flag with its stored
 * value, and the library's language and theme resources. freshStart() has already run onCreate
 * once on a cleared configuration, so the first assertions see a first start. Calling onCreate
 * again then reads the stored flag, as a later start would.
 */
package de.briredex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.briredex.bc.player.VideoPlayerApplication;
import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VaVideoPlayerApplicationTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void startInitialisesTheLibraryAndKeepsTheWelcomeFlag() {
        // The cast only succeeds when the manifest's Application is VaVideoPlayerApplication.
        VaVideoPlayerApplication app = (VaVideoPlayerApplication) RuntimeEnvironment.getApplication();

        // First start: the welcome was not shown before, and the flag is stored for the next start.
        assertFalse(VideoPlayerApplication.firstTimeWelcome);
        // After the first start the stored value is already true, while the static flag stays
        // false until the next onCreate reads it.
        assertTrue(Config.getInstance(app).getBoolean("isFirstTimeWelcome", false));
        // The library's default language and theme resources are ready before any screen.
        assertEquals("Start now", LanguageResource.getInstance(app).getValue("Video.Player.Tutorial.Open.Button.Online.Mode"));
        assertEquals("255,255,255", ThemeResource.getInstance(app).getValue("Video.Player.Tutorial.OpenBtn.Color"));

        // Later start with the same stored settings.
        app.onCreate();
        // The second onCreate finds the stored value and sets the static flag.
        assertTrue(VideoPlayerApplication.firstTimeWelcome);
    }
}
