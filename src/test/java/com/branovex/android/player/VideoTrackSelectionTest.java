/*
 * Runs VideoTrackSelection.Factory directly on one group of three H.264 formats: 1080p at 3
 * Mbit/s, 720p at 1.5 Mbit/s and 360p at 500 kbit/s. Each case checks which index the selection
 * starts on, and sometimes its reason, for a given AbrConfiguration and bandwidth estimate.
 * select() sets both on the shared controller before creating the selection, so each case
 * overrides the one before it.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivevan.TrackGroup;
import mivevan.aef;
import mivevan.qc;

/**
 * The video quality the ABR configuration of a player leads to, through the track selections the
 * player's track selector creates.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrackSelectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlayerController controller = new PlayerController(context);
    /**
     * Tracks are ordered highest first, so index 0 is 1080p and index 2 is 360p.
     */
    private final TrackGroup group = new TrackGroup(1, new int[0],
            video(3000000, 1920, 1080), video(1500000, 1280, 720), video(500000, 640, 360));

    private static mivevan.Format video(int bitrate, int width, int height) {
        return (mivevan.Format) qc.a(null, "video/avc", "avc1.64001f", bitrate, -1, width, height, 25f, null, null);
    }

    private VideoTrackSelection select(AbrConfiguration abrConfiguration, long bitrateEstimate) {
        controller.setAbrConfiguration(abrConfiguration);
        // A new delegate built with bitrateEstimate replaces the previous one on every call.
        controller.getBandwidthMeterWrapper().setDelegate(new aef.a(context).a(bitrateEstimate).a());
        // All three track indices 0, 1 and 2 are offered to the selection.
        return (VideoTrackSelection) new VideoTrackSelection.Factory(controller, null).createTrackSelection(group, 0, 1, 2);
    }

    @Test
    public void abrConfigurationDecidesTheVideoQuality() {
        AbrConfiguration defaults = new AbrConfiguration.Builder().get();

        // Nothing measured yet: the initial bitrate (800 kbit/s) allows 360p only
        VideoTrackSelection selection = select(defaults, defaults.maxInitialBitrate);
        // 800 kbit/s is below the 1.5 Mbit/s of 720p, so index 2 at 500 kbit/s is the only fit.
        assertEquals(2, selection.getSelectedIndex());
        assertEquals(1, selection.getSelectionReason());

        // 2.5 Mbit/s measured, of which the bandwidth fraction (75%) is used: 720p
        selection = select(defaults, 2500000);
        // 2,500,000 × 0.75 = 1,875,000 bit/s, which covers 720p at 1.5 Mbit/s but not 1080p at 3
        // Mbit/s, so index 1 is chosen.
        assertEquals(1, selection.getSelectedIndex());
        assertEquals(3, selection.getSelectionReason());

        // Start with the highest quality
        selection = select(defaults.update().initialTrackSelection(-2000, false).get(), defaults.maxInitialBitrate);
        // update() starts a builder from the defaults, so only the initial selection changes. The
        // estimate stays at the initial bitrate, yet index 0 is chosen.
        assertEquals(0, selection.getSelectedIndex());

        // The common NBA algorithm needs the native ABR library, which is not loaded: highest quality
        selection = select(defaults.update().method(AbrConfiguration.METHOD_COMMON_NBA).get(), 2500000);
        assertEquals(0, selection.getSelectedIndex());
        assertEquals(0, selection.getSelectionReason());
    }
}
