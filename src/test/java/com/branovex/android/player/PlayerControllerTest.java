/*
 * Covers PlayerController in four areas: opening from a Bundle or a PlayerConfig, attaching views
 * and displays, validating input and saving state, and how buffer, live and trickplay settings
 * reach the running player. Most tests follow the order the loader needs. open stores the config,
 * getPlayerPlugin picks a plugin from it, and AsyncPlayerLoader.onPostExecute, called directly,
 * builds the player. setUp clears PlayerSDK.licenseLoader before every test, and
 * theRegistrationCheckStopsPlaybackWithoutALicence waits for that to end playback.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.views.SubtitlesViewComponent;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.branovex.android.player.models.ThumbnailDataTrack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplayManager;

import mivevan.qm;
import mivevan.ql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playback on the engine stand-in. The SDK initialization is refused here (no native libraries, no licence),
 * so the player is prepared from where a passed {@link PlayerSDK#waitForInitialization()} would lead.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    private Context context;

    @Before
    public void setUp() {
        // Robolectric's application context, shared by every controller and view these tests
        // build.
        context = RuntimeEnvironment.getApplication();
        // Without a licence the registration check refuses playback at once, without a request.
        PlayerSDK.licenseLoader = null;
    }

    /**
     * Opens the config and builds the player as AsyncPlayerLoader does once the initialization has passed.
     */
    private PlayerController openBehindTheGate(PlayerConfig config) {
        // A new controller each call, so no player or config carries over from an earlier use.
        PlayerController controller = new PlayerController(context);
        controller.open(config);
        controller.new AsyncPlayerLoader(controller.getPlayerPlugin(config)).onPostExecute(null);
        return controller;
    }

    /**
     * Reads its arguments as key, value pairs. An odd count indexes past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Bundle bundleOf(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void opensAStreamFromABundleAndFromAPlayerConfig() {
        // The two arrays run in parallel, and index i is also the expected contentType: DASH, HLS,
        // Smooth Streaming and extractor are 0 to 3.
        String[] urls = {"vod/movie.mpd", "live/index.m3u8", "vod/movie.ism/Manifest", "vod/clip.mp4"};
        Class<?>[] plugins = {DashPlayerPlugin.class, HlsPlayerPlugin.class, SmoothStreamingPlayerPlugin.class,
                ExtractorPlayerPlugin.class};
        for (int i = 0; i < urls.length; i++) {
            Bundle bundle = bundleOf("INTENT_URL", "http://127.0.0.1:1/" + urls[i]);
            // Looping is read from the bundle as a boolean and reported by isLoopingEnabled.
            bundle.putBoolean("INTENT_ENABLE_LOOPING", true);
            PlayerController controller = new PlayerController(context);
            controller.open(bundle);
            PlayerConfig config = controller.getPlayerConfig();
            assertEquals(i, config.contentType);
            assertTrue(controller.isLoopingEnabled());
            // The plugin class follows from the content type derived from each URL.
            assertEquals(plugins[i], controller.getPlayerPlugin(config).getClass());
        }

        // Thumbnails given beside the url become a sideloaded track with their grid.
        ThumbnailDataTrack thumbnails = new ThumbnailDataTrack();
        thumbnails.setUrl("http://127.0.0.1:1/vod/thumbs.jpg");
        thumbnails.setGridWidth(10);
        thumbnails.setGridHeight(8);
        thumbnails.setThumbnailWidth(160);
        Bundle bundle = bundleOf("INTENT_URL", "http://127.0.0.1:1/vod/movie.mpd");
        bundle.putParcelable("com.branovex.thumbnail.data", thumbnails);
        // Builder(bundle) reads the parcelable stored under that key and turns it into the first
        // sideloaded track, copying its grid size.
        SideloadedTrack track = new PlayerConfig.Builder(bundle).get().sideloadedTracks.get(0);
        assertEquals(SideloadedTrack.Type.THUMBNAIL, track.trackType);
        assertEquals(10, track.gridWidth);
        assertEquals(8, track.gridHeight);

        // A host's own layout, scanned before a PlayerConfig is opened: the subtitle renderer's
        // deferred scan hands the subtitle view to the controller.
        FrameLayout layout = new FrameLayout(context);
        SubtitleView subtitles = new SubtitleView(context);
        // This id is what the controller looks the view up by, so without it the scan would not
        // find the view.
        subtitles.setId(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
        layout.addView(subtitles);
        PlayerController hosted = new PlayerController(context);
        // The scan runs before open, so the view found here must survive both open and the player
        // build.
        hosted.scanComponentViews(layout);
        PlayerConfig movie = new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd").get();
        hosted.open(movie);
        hosted.new AsyncPlayerLoader(hosted.getPlayerPlugin(movie)).onPostExecute(null);
        // assertSame shows the controller keeps the host's own view instead of creating another.
        assertSame(subtitles, hosted.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID));

        // As the app does it: the view's controller, with the view's component views.
        PlayerView view = new PlayerView(context);
        PlayerController controller = view.getPlayerController();
        // The view builds its own subtitles component, which supplies a SubtitleView to its
        // controller without any scan.
        assertTrue(view.getComponent(SubtitlesViewComponent.class) instanceof SubtitlesViewComponent);
        assertTrue(controller.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID) instanceof SubtitleView);
        PlayerConfig config = new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd")
                .positionUs(12_000_000L).get();
        controller.open(config);
        controller.new AsyncPlayerLoader(controller.getPlayerPlugin(config)).onPostExecute(null);
        assertNotNull(controller.getPlayer());
        // Building the player puts a SurfaceView as the video view's first child.
        assertTrue(view.getVideoView().getChildAt(0) instanceof SurfaceView);
        assertEquals(PlayerController.State.Buffering, controller.getPlayerState());
        // Renderers were built (each gets a message), playback starts as the config asks.
        assertTrue(controller.waitForMessages());
        assertTrue(controller.getPlayer().b());
        // Positions are microseconds here, milliseconds in the player; a seek before the start goes to 0.
        assertEquals(12_000L, controller.getPlayer().g());
        controller.seekWith(-20_000_000L);
        assertEquals(0L, controller.getPosition());
        // Going to the background works on the track selector the controller built.
        controller.setBackgrounded(true);
        assertTrue(controller.isBackgrounded());

        // release drops the player and returns the controller to Idle, as the next two assertions
        // check.
        controller.release();
        assertNull(controller.getPlayer());
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());
    }

    @Test
    public void aRemovedExternalDisplayUnblocksSecureOnlyPlayback() {
        // The external display has FLAG_PRESENTATION but not FLAG_SECURE, so it counts as a
        // non-secure display.
        int external = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        DisplayManager displays = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Shadows.shadowOf(displays.getDisplay(external)).setFlags(Display.FLAG_PRESENTATION);
        PlayerView view = new PlayerView(context);
        PlayerController controller = view.getPlayerController();
        // Secondary displays only where they are secure; the external one is not.
        controller.setSecondaryDisplay(4);
        PlayerConfig config = new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd").get();
        controller.open(config);
        controller.new AsyncPlayerLoader(controller.getPlayerPlugin(config)).onPostExecute(null);
        // While the non-secure external display is attached, the view is hidden.
        assertEquals(View.INVISIBLE, view.getVisibility());

        ShadowDisplayManager.removeDisplay(external);
        // Display removal is delivered through the main looper, and idle runs it. Only after that
        // does the view become visible again.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void theRegistrationCheckStopsPlaybackWithoutALicence() throws Exception {
        PlayerController controller = openBehindTheGate(new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd").get());
        final List<Integer> errors = new ArrayList<>();
        controller.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onError(BranovexPlayerException error) {
                errors.add(error.getType());
            }
        });
        // Reaching Buffering starts the registration, which has no licence to send.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !errors.contains(BranovexPlayerException.TYPE_INVALID_PLAYER_LICENSE); ) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(errors.toString(), errors.contains(BranovexPlayerException.TYPE_INVALID_PLAYER_LICENSE));
        // The refusal also released the player and returned the controller to Idle.
        assertNull(controller.getPlayer());
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());
    }

    @Test
    public void openRejectsWhatItCannotPlay() {
        PlayerController controller = new PlayerController(context);
        try {
            // A bundle without INTENT_URL is refused, whatever other keys it holds.
            controller.open(bundleOf("INTENT_START_PLAYING", "true"));
            fail("opened without a url");
        } catch (IllegalArgumentException expected) {
        }
        // The position is given as a String, so open rejects the bundle.
        Bundle wrongType = bundleOf("INTENT_URL", "http://127.0.0.1:1/vod/movie.mpd", "INTENT_POSITION_TO_PLAY", "12");
        Bundle unknownType = bundleOf("INTENT_URL", "http://127.0.0.1:1/vod/movie.mpd");
        // 7 is outside the content types 0 to 3 used above.
        unknownType.putInt("INTENT_CONTENT_TYPE", 7);
        // No content type is given and the .avi extension matches no plugin.
        Bundle unknownFormat = bundleOf("INTENT_URL", "http://127.0.0.1:1/vod/movie.avi");
        for (Bundle bundle : Arrays.asList(wrongType, unknownType, unknownFormat)) {
            try {
                controller.open(bundle);
                fail("opened " + bundle);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            controller.open(bundleOf("INTENT_URL", "http://127.0.0.1:1/vod/movie.mpd", "INTENT_METADATA", "{oops"));
            fail("opened with invalid metadata");
        } catch (IllegalArgumentException expected) {
            // The message names the key and repeats the raw value.
            assertEquals("Invalid JSON Object for key INTENT_METADATA: {oops", expected.getMessage());
        }
        // None of the failed opens stored a config or left Idle.
        assertNull(controller.getPlayerConfig());
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());
    }

    @Test
    public void stateIsSavedAndRestored() throws Exception {
        // Sets nearly every field, including bundles, JSON metadata and nested configurations, so
        // the round trips below compare all of them.
        PlayerConfig config = new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd")
                .positionUs(12_000_000L)
                .audioTrackGroupIndex(1).audioTrackIndex(0)
                .subtitlesTrackGroupIndex(2).subtitlesTrackIndex(1)
                .preferredAudioLanguage("de")
                .autoPlay(false)
                .bufferConfiguration(new BufferConfiguration.Builder().mediaTimeMs(5000, 20000).get())
                .liveConfiguration(new LiveConfiguration.Builder().liveEdgeLatencyMs(8000).get())
                .sideloadedTracks(new ArrayList<>(Arrays.asList(new SideloadedTrack.SubtitleBuilder()
                        .url("http://127.0.0.1:1/vod/de.vtt").mimeType("text/vtt").language("de").label("Deutsch").get())))
                .contentParameters(bundleOf("X-Token", "abc")).segmentParameters(bundleOf("X-Token", "abc"))
                .contentQueryParameters(bundleOf("session", "1")).segmentQueryParameters(new Bundle())
                .metaData(new JSONObject("{\"title\":\"Movie\"}"))
                .get();

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds to the start; without it, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        PlayerConfig copy = PlayerConfig.CREATOR.createFromParcel(parcel);
        // equals and hashCode must cover every field set above; otherwise the parcelled copy would
        // compare unequal.
        assertEquals(config, copy);
        assertEquals(config.hashCode(), copy.hashCode());
        parcel.recycle();

        PlayerController controller = new PlayerController(context);
        controller.open(config);
        Bundle state = new Bundle();
        // With a config open, saveState fills the bundle and returns true.
        assertTrue(controller.saveState(state));

        PlayerController restored = new PlayerController(context);
        // A fresh controller is rebuilt from the bundle alone, without any link to the first
        // controller.
        restored.openState(state);
        assertEquals(controller.getPlayerConfig(), restored.getPlayerConfig());
        assertEquals(1, restored.getSubtitleTracks().size());
        // 20000 is the high mark from mediaTimeMs(5000, 20000).
        assertEquals(20000, restored.getBufferConfiguration().highMediaTimeMs);
        assertEquals(8000, restored.getLiveEdgeLatency());
    }

    @Test
    public void bufferConfigurationDrivesTheLoadControl() {
        // Sets a 1 MiB buffer, media time marks of 4000 and 10000 ms, start thresholds of 1000 ms
        // and 3000 ms after a rebuffer, and 2000 ms of back buffer.
        BufferConfiguration buffer = new BufferConfiguration.Builder()
                .bufferSizeBytes(1024 * 1024).mediaTimeMs(4000, 10000).playbackStartMs(1000, 3000)
                .backBufferDurationMs(2000).drainWhileCharging(true).get();
        PlayerController controller = openBehindTheGate(new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd")
                .bufferConfiguration(buffer).get());

        BranovexLoadControl loadControl = controller.getLoadControl();
        assertEquals(1024 * 1024, controller.getMaxBufferSizeBytes());
        // 2000 ms of back buffer is reported in microseconds as 2_000_000.
        assertEquals(2_000_000L, loadControl.getBackBufferDurationUs());
        // Start after 1 s, after a rebuffering only after 3 s.
        assertFalse(loadControl.shouldStartPlayback(999_999L, 1f, false));
        assertTrue(loadControl.shouldStartPlayback(1_000_000L, 1f, false));
        // The third argument marks a rebuffer, so 2 s of buffer is below the 3 s needed then.
        assertFalse(loadControl.shouldStartPlayback(2_000_000L, 1f, true));
        // Time over size: load below the low mark, keep loading between the marks, stop above the high mark.
        assertTrue(loadControl.shouldContinueLoading(3_000_000L, 1f));
        assertTrue(loadControl.shouldContinueLoading(8_000_000L, 1f));
        assertFalse(loadControl.shouldContinueLoading(10_000_001L, 1f));
        // Trace: 3 s is below the 4 s low mark, so loading starts. 8 s lies between the marks
        // while loading, so loading continues. Just over 10 s passes the high mark, so loading
        // stops. Back at 8 s it stays stopped, because loading resumes only below the low mark.
        assertFalse(loadControl.shouldContinueLoading(8_000_000L, 1f));

        // A new configuration reaches the running load control; null falls back to the default.
        controller.setBufferConfiguration(new BufferConfiguration.Builder().mediaTimeMs(1000, 2000).get());
        // The same loadControl instance reports the new 2000 ms high mark as 2_000_000 µs, so the
        // running load control is updated in place rather than replaced.
        assertEquals(2_000_000L, loadControl.getMaxBufferUs());
        controller.setBufferConfiguration(null);
        // A null configuration is replaced by one equal to new BufferConfiguration().
        assertEquals(new BufferConfiguration(), controller.getBufferConfiguration());
    }

    @Test
    public void liveAndCatchupConfigurationReachTheController() {
        CatchupConfiguration catchup = new CatchupConfiguration.Builder().speed(2000, 6000, 1.5f).get();
        PlayerConfig config = new PlayerConfig.Builder("http://127.0.0.1:1/live/stream.mpd").live(true)
                .liveConfiguration(new LiveConfiguration.Builder().catchupConfiguration(catchup).get()).get();

        PlayerController controller = new PlayerController(context);
        controller.open(config);
        assertEquals(catchup, controller.getLiveConfiguration().catchupConfiguration);
        // No latency set: the default until a manifest tells otherwise.
        assertFalse(controller.isLiveEdgeLatencySet());
        // With no latency set, 30000 is returned and isLiveEdgeLatencySet stays false.
        assertEquals(30000, controller.getLiveEdgeLatency());

        // The low latency profile sets the latency and the start buffers, and keeps the catchup.
        PlayerConfig lowLatency = new LowLatencyProfile().applyTo(config);
        controller.release();
        controller.open(lowLatency);
        // The profile sets the latency to 0, turns off snapToSegmentStart, sets a 100 ms start
        // buffer, and keeps the catchup configuration it was given.
        assertEquals(0, controller.getLiveEdgeLatency());
        assertEquals(catchup, controller.getLiveConfiguration().catchupConfiguration);
        assertFalse(controller.getLiveConfiguration().snapToSegmentStart);
        assertEquals(100, controller.getBufferConfiguration().minPlaybackStartMs);

        // Before the player knows the stream, it is not live and has no live edge.
        assertFalse(controller.isLive());
        assertEquals(-9223372036854775807L, controller.getLiveEdgeUs());
    }

    @Test
    public void trickplayChangesSpeedInDecoderAndSeekMode() {
        PlayerController controller = openBehindTheGate(new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd").get());
        // In DECODER mode, a speed change is passed to the player as new playback parameters.
        controller.setTrickplayConfiguration(new TrickplayConfiguration.Builder()
                .speedupMode(TrickplayConfiguration.SpeedupMode.DECODER).get());
        final List<Float> speeds = new ArrayList<>();
        // Records the speed carried by each playback-parameters change the player reports.
        controller.getPlayer().a(new qm.a() {
            @Override
            public void onPlaybackParametersChanged(ql playbackParameters) {
                speeds.add(playbackParameters.a);
            }
        });
        controller.setSpeed(4f);
        assertTrue(controller.isTrickplayMode());
        assertEquals(4f, controller.getSpeed(), 0f);
        controller.setSpeed(-2f);
        // A negative speed is ignored in this mode: the speed stays 4 and no change is reported,
        // as the list below shows.
        assertEquals(4f, controller.getSpeed(), 0f);
        controller.setSpeed(1f);
        assertFalse(controller.isTrickplayMode());
        // Exactly two changes were reported: to 4 and back to 1.
        assertEquals(Arrays.asList(4f, 1f), speeds);

        // Seek mode pauses the player and steps through the stream; leaving it resumes playback.
        controller.setTrickplayConfiguration(new TrickplayConfiguration.Builder()
                .speedupMode(TrickplayConfiguration.SpeedupMode.SEEK).get());
        controller.setSpeed(8f);
        assertFalse(controller.getPlayer().b());
        // In SEEK mode the controller still reports the requested speed.
        assertEquals(8f, controller.getSpeed(), 0f);
        controller.setSpeed(1f);
        assertTrue(controller.getPlayer().b());
    }
}
