/*
 * Checks two player rules under Robolectric with one PlayerController built on the application
 * context. The first rule is which renderers a plugin's createRendererContainers returns, for
 * clear content and for Widevine content. The second is how the integer filter passed to
 * setHdPlaybackEnabled decides isHdPlaybackEnabled for the content the controller has open. The
 * renderer checks build their plugins in the test. The HD checks open a config before they change
 * the filter, because the answer depends on the open content.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivevan.abx;
import mivevan.rk;
import mivevan.wi;

import java.util.List;

/**
 * The rules the player's jobs rest on: which builder makes the renderer of a track type, when HD
 * is permitted.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh controller, and
     * the HD filter set in one test never carries into the other.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final PlayerController controller = new PlayerController(context);

    @Test
    public void eachTrackTypeGetsTheRendererOfItsBuilder() throws Exception {
        // Clear content: the default clear builders for audio and video, the built-in subtitles
        // (no default subtitles builder is registered), and the HLS metadata renderer
        List<TrackRendererPlugin.TrackRendererContainer> containers = new HlsPlayerPlugin().createRendererContainers(controller, null);
        // Four containers come back in the fixed order video, audio, subtitles, metadata, and the
        // index checks below depend on that order.
        assertEquals(4, containers.size());
        assertTrue(containers.get(0).renderer instanceof ExtendedMediaCodecVideoTrackRenderer);
        assertTrue(containers.get(1).renderer instanceof rk);
        assertTrue(containers.get(2).renderer instanceof abx);
        // The subtitle container also carries the view id of the default subtitle view, boxed as
        // an Integer so equals compares it with viewId.
        assertEquals(Integer.valueOf(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID), containers.get(2).viewId);
        assertTrue(containers.get(3).renderer instanceof wi);

        // Widevine content on a device without Widevine: no builder takes the video
        DrmConfiguration widevine = new DrmConfiguration.Builder("https://127.0.0.1/license").drm(Drm.Widevine).audioDrm(Drm.Widevine).get();
        // Video and audio both name Widevine, and the test expects the plugin to throw instead of
        // returning containers.
        try {
            new ExtractorPlayerPlugin().createRendererContainers(controller, widevine);
            // fail() makes the test fail if createRendererContainers returns normally.
            fail();
        } catch (BranovexPlayerException e) {
            // The exception must have the no-renderer type, so any other BranovexPlayerException
            // thrown here also fails the test.
            assertEquals(BranovexPlayerException.TYPE_NO_RENDERER_FOUND, e.getType());
        }
    }

    @Test
    public void hdContentFilterPermitsHdByContent() {
        // The filter is judged against the open content, so a clear config is opened before the
        // first check.
        controller.open(new PlayerConfig.Builder("https://127.0.0.1/vod/movie.mpd").get());
        // 6, the default: clear content (2) and DRM content on a secure media path (4)
        assertTrue(controller.isHdPlaybackEnabled());
        // 4 keeps only the DRM-on-secure-path case of the default 6 and drops the clear-content 2,
        // so this clear stream loses HD.
        controller.setHdPlaybackEnabled(4);
        assertFalse(controller.isHdPlaybackEnabled());
        // The test expects 8 to permit HD again for the same clear stream.
        controller.setHdPlaybackEnabled(8);
        assertTrue(controller.isHdPlaybackEnabled());

        DrmConfiguration widevine = new DrmConfiguration.Builder("https://127.0.0.1/license").drm(Drm.Widevine).get();
        // Opening a second config on the same controller replaces the clear content, and the
        // filter is set back to the default 6 only after this open.
        controller.open(new PlayerConfig.Builder("https://127.0.0.1/vod/protected.mpd").drmConfiguration(widevine).get());
        controller.setHdPlaybackEnabled(6);
        // no secure media path on this device
        assertFalse(controller.isHdPlaybackEnabled());
    }
}
