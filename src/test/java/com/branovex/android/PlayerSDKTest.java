/*
 * Tests PlayerSDK startup and its plugin registry under Robolectric. The native libraries are
 * absent in this environment, so startup fails with UnsatisfiedLinkError. The test checks that
 * waitForInitialization rethrows that error, getContext wraps it, and a controller opening a video
 * reports one fatal error of type TYPE_SDK_INIT_ERROR with it as cause, building no player and
 * staying Idle. A second test checks that plain, controller and downloadable plugins each register
 * at most once per class, and that a controller plugin gives each new controller its component.
 */
package com.branovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.branovex.android.downloader.Downloadable;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.DefaultPlayerPlugin;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerSDKTest {

    @Test
    public void initIsRefusedAndTheRefusalReachesPlayback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlayerSDK.init(context);

        // Kept so this exact Throwable can be compared by identity with the causes reported later.
        Throwable initError = null;
        try {
            // Waits for the startup begun by init to end; the test expects it to throw.
            PlayerSDK.waitForInitialization();
            fail("initialization passed");
        } catch (Throwable t) {
            initError = t;
        }
        // The native libraries registered when PlayerSDK loads (licence validation among them) are not here.
        assertTrue(initError.toString(), initError instanceof UnsatisfiedLinkError);
        try {
            PlayerSDK.getContext();
            fail("context of a refused SDK");
        } catch (RuntimeException e) {
            // The very same error object is expected as the cause, hence assertSame rather than an
            // equality check.
            assertSame(initError, e.getCause());
        }

        // A controller asks for the initialization before it builds a player, and gives up.
        PlayerController controller = new PlayerController(context);
        final List<BranovexPlayerException> fatal = new ArrayList<>();
        controller.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onFatalErrorOccurred(BranovexPlayerException error) {
                fatal.add(error);
            }
        });
        // The URL does not matter: the fatal error comes from the initialization check, and no
        // player is built, as the null getPlayer below shows.
        controller.open(new PlayerConfig.Builder("http://127.0.0.1:1/movie.mpd").get());
        // Polls for up to 20000 ms, sleeping 20 ms and idling Robolectric's main looper on each
        // turn so that posted callbacks run; the loop stops as soon as one error has arrived.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && fatal.isEmpty(); ) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one fatal error is expected for this single open.
        assertEquals(1, fatal.size());
        assertEquals(BranovexPlayerException.TYPE_SDK_INIT_ERROR, fatal.get(0).getType());
        assertSame(initError, fatal.get(0).getCause());
        assertNull(controller.getPlayer());
        // The failed open leaves the controller in its starting Idle state.
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());
    }

    @Test
    public void pluginsAreRegisteredOncePerClass() {
        // The default plugin registers itself when the SDK class loads.
        assertTrue(PlayerSDK.getPlugin(DefaultPlayerPlugin.class) instanceof DefaultPlayerPlugin);

        CountingPlugin first = new CountingPlugin();
        // A second instance of the same class neither gets its register call nor replaces the
        // first instance.
        PlayerSDK.register(first);
        PlayerSDK.register(new CountingPlugin());
        // register() ran once, for the first instance only.
        assertEquals(1, first.registered);
        assertSame(first, PlayerSDK.getPlugin(CountingPlugin.class));
        assertTrue(PlayerSDK.getPlugins().contains(first));

        // Controller plugins: one component per controller, the second instance of a class is ignored.
        int controllerPlugins = PlayerSDK.getPlayerControllerPlugins().size();
        PlayerSDK.register(new ComponentPlugin());
        PlayerSDK.register(new ComponentPlugin());
        assertEquals(controllerPlugins + 1, PlayerSDK.getPlayerControllerPlugins().size());
        PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
        // The controller built after registration holds a component looked up by the plugin class,
        // which is also what the component's id returns.
        assertTrue(controller.getComponent(ComponentPlugin.class) instanceof PlayerControllerPlugin.Component);

        // Downloadables: once per class.
        int downloadables = PlayerSDK.getDownloadablePlugins().size();
        PlayerSDK.register(new TestDownloadable());
        PlayerSDK.register(new TestDownloadable());
        assertEquals(downloadables + 1, PlayerSDK.getDownloadablePlugins().size());
    }

    /**
     * Counts calls to register so the test can see that the second instance was turned away.
     */
    static class CountingPlugin extends Plugin {
        int registered;

        @Override
        public void register() {
            registered++;
        }
    }

    /**
     * Controller plugin whose do-nothing component reports the plugin class as its id.
     */
    static class ComponentPlugin implements PlayerControllerPlugin {
        @Override
        public Component create(PlayerController playerController) {
            return new Component() {
                @Override
                public void onOpenBundle(PlayerController playerController, android.os.Bundle bundle) {
                }

                @Override
                public void onOpenState(PlayerController playerController, PlayerConfig playerConfig) {
                }

                @Override
                public void onDestroy(PlayerController playerController) {
                }

                @Override
                public Class id() {
                    return ComponentPlugin.class;
                }
            };
        }
    }

    /**
     * Has no members; only its class matters to the once-per-class check.
     */
    static class TestDownloadable implements Downloadable {
    }
}
