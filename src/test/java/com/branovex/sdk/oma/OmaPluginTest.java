/*
 * Checks that registering the OMA plugin shows up in three places: the SDK reports Drm.Oma as
 * registered, new user agent strings carry an Oma token, and the SDK's track-renderer plugins
 * include one with a builder. That builder must accept video and audio for an OMA DRM
 * configuration, refuse subtitles and a null configuration, and build an
 * OmaMediaVideoTrackRenderer for video.
 */
package com.branovex.sdk.oma;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.TrackRendererPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OmaPluginTest {

    @Test
    public void registrationOffersOmaVideoRenderersForOmaContent() throws Exception {
        new OmaPlugin().register();
        assertTrue(PlayerSDK.isPluginRegistered(Drm.Oma));
        // A new UserAgent is made after register(), so this only holds if registration changes
        // user agents built afterwards.
        assertTrue(new UserAgent().toString().contains(" Oma/Universal"));

        TrackRendererPlugin.TrackRendererBuilder builder = null;
        // The builder of the last matching plugin is kept; if no plugin is an
        // OmaTrackRendererPlugin, builder stays null and assertNotNull fails.
        for (TrackRendererPlugin plugin : PlayerSDK.getTrackRendererPlugins()) {
            if (plugin instanceof OmaPlugin.OmaTrackRendererPlugin) {
                builder = plugin.create();
            }
        }
        assertNotNull(builder);
        DrmTodayConfiguration oma = (DrmTodayConfiguration) new DrmTodayConfiguration.Builder(
                "http://127.0.0.1:1/", "user-1", "session-1", "merchant-1").drm(Drm.Oma).get();
        assertTrue(builder.isTypeSupported(TrackRendererPlugin.Type.Video, oma));
        assertTrue(builder.isTypeSupported(TrackRendererPlugin.Type.Audio, oma));
        assertFalse(builder.isTypeSupported(TrackRendererPlugin.Type.Subtitle, oma));
        // Video was accepted with the OMA configuration, so rejecting it with null shows that
        // support depends on the configuration and not on the type alone.
        assertFalse(builder.isTypeSupported(TrackRendererPlugin.Type.Video, null));

        // The controller gets the Robolectric Application as its context, and the renderer field
        // of the created result must be the OMA video renderer.
        PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
        assertTrue(builder.createRenderer(TrackRendererPlugin.Type.Video, controller, oma).renderer
                instanceof OmaMediaVideoTrackRenderer);
    }
}
