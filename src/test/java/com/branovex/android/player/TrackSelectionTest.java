/*
 * Drives the controller's track selection without loading media. openBehindTheGate prepares a
 * controller. engineSelects then hands a fixed set of audio, video and text track groups to the
 * controller's private track selector. The test reads the chosen tracks back through the
 * controller's getters. setUp first registers AVC and AAC decoders in Robolectric's codec list and
 * sets two static PlayerSDK fields. Each test must call openBehindTheGate before engineSelects.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.VideoTrackQuality;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import mivevan.C;
import mivevan.Format;
import mivevan.MediaSource;
import mivevan.RendererCapabilities;
import mivevan.Timeline;
import mivevan.TrackGroup;
import mivevan.TrackGroupArray;
import mivevan.TrackSelectorResult;
import mivevan.aef;
import mivevan.qc;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Track selection on the engine stand-in: the controller is prepared as AsyncPlayerLoader does
 * once the SDK initialization has passed; the stand-in player loads nothing, so the test offers
 * the tracks to the controller's track selector as the engine does when a period is prepared.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackSelectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The formats offered below use these two MIME types, so each gets a non-encoder entry in
        // the shadowed codec list before any controller is built.
        addDecoder("test.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC);
        addDecoder("test.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC);
        // What PlayerSDK.init sets up when the app has set none
        PlayerSDK.TRACK_TYPE_PROVIDER = new DefaultTrackTypeProvider();
        // Without a licence the registration check refuses playback at once, without a request.
        PlayerSDK.licenseLoader = null;
    }

    private static void addDecoder(String name, String mimeType) {
        // Video entries report 1920x1080, the size of the largest video format offered, and audio
        // entries report 48 kHz stereo.
        MediaFormat format = mimeType.startsWith("video")
                ? MediaFormat.createVideoFormat(mimeType, 1920, 1080)
                : MediaFormat.createAudioFormat(mimeType, 48000, 2);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder builder = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false);
        if (mimeType.startsWith("video")) {
            builder.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(builder.build()).build());
    }

    private static Format video(String id, int bitrate, int width, int height) {
        return (Format) qc.a(id, "video/avc", "avc1.64001f", bitrate, -1, width, height, 25f, null, null);
    }

    private static Format audio(String id, String language, int selectionFlags) {
        return (Format) qc.b(id, null, "audio/mp4", "audio/mp4a-latm", "mp4a.40.2", 128000, selectionFlags, 0, language);
    }

    private static Format text(String id, String language) {
        return (Format) qc.a(id, "text/vtt", null, -1, 0, language, -1, null);
    }

    /**
     * The audio groups come first: English without flags at index 0, German with the default flag
     * at index 1. frenchFirst only swaps the two text formats, so a test can change the track
     * order without changing the tracks.
     */
    private static TrackGroupArray groups(boolean frenchFirst) {
        Format[] texts = {text("sub-en", "en"), text("sub-fr", "fr")};
        if (frenchFirst) {
            texts = new Format[]{texts[1], texts[0]};
        }
        return new TrackGroupArray(
                new TrackGroup(1, new int[0], audio("en", "en", 0)),
                new TrackGroup(2, new int[0], audio("de", "de", C.SELECTION_FLAG_DEFAULT)),
                new TrackGroup(3, new int[0], video("v1080", 3000000, 1920, 1080), video("v720", 1500000, 1280, 720), video("v360", 500000, 640, 360)),
                new TrackGroup(4, new int[0], texts));
    }

    private PlayerController openBehindTheGate(PlayerConfig config) {
        PlayerController controller = new PlayerController(context);
        // The bandwidth meter the first video selection installs in the player
        AbrConfiguration abr = controller.getAbrConfiguration();
        // The delegate is built from the controller's own ABR settings, percentileWeight and
        // maxInitialBitrate. It is installed before open, so the first selection already finds it.
        controller.getBandwidthMeterWrapper().setDelegate(new aef.a(context).a(abr.percentileWeight).a(abr.maxInitialBitrate).a());
        controller.open(config);
        // Calling onPostExecute directly with a null result runs the loader's finishing step on
        // the test thread, without the background SDK initialization.
        controller.new AsyncPlayerLoader(controller.getPlayerPlugin(config)).onPostExecute(null);
        return controller;
    }

    /** What the engine does with the controller's track selector: select, then activate. */
    @SuppressWarnings("unchecked")
    private static TrackSelectorResult engineSelects(PlayerController controller, boolean frenchFirst) throws Exception {
        // The selector is private and held in an AtomicReference, so reflection reads the field
        // and get() takes the current selector; renaming the field breaks this helper.
        Field field = PlayerController.class.getDeclaredField("trackSelector");
        field.setAccessible(true);
        ExtendedTrackSelector selector = ((AtomicReference<ExtendedTrackSelector>) field.get(controller)).get();
        // The renderers come from the DASH plugin with a null DRM configuration, so only clear
        // renderers report their capabilities to the selector.
        List<TrackRendererPlugin.TrackRendererContainer> containers = new DashPlayerPlugin().createRendererContainers(controller, null);
        RendererCapabilities[] renderers = new RendererCapabilities[containers.size()];
        // Each renderer is cast to RendererCapabilities, and one that doesn't implement it would
        // throw ClassCastException here.
        for (int i = 0; i < renderers.length; i++) {
            renderers[i] = (RendererCapabilities) containers.get(i).renderer;
        }
        TrackSelectorResult result = selector.selectTracks(renderers, groups(frenchFirst),
                new MediaSource.MediaPeriodId(0, C.INDEX_UNSET, C.INDEX_UNSET, 0), Timeline.EMPTY);
        // The controller's getters are read only after this call, keeping the select-then-activate
        // order of the helper's description.
        selector.onSelectionActivated(result.info);
        return result;
    }

    @Test
    public void tracksFollowThePreferencesAndTheUsersChoice() throws Exception {
        // The size filter equals the 1920x1080 of the largest format, so none of the three
        // qualities is filtered out and getVideoQualities returns 3.
        PlayerController controller = openBehindTheGate(new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd")
                .videoSizeFilter(new Point(1920, 1080)).preferredTextLanguage("fr").get());
        engineSelects(controller, false);
        // the audio flagged default, the preferred subtitle language, the one video track
        assertEquals("de", controller.getAudioTrack().getLanguage());
        assertEquals("fr", controller.getSubtitleTrack().getLanguage());
        assertEquals(3, controller.getVideoQualities().size());

        // The user picks English audio and 720p; the next selection builds a new model, in which
        // the choices are found again
        AudioTrack english = controller.getAudioTracks().get(0);
        // English is index 0 of getAudioTracks because its group comes first in groups(). Index 1
        // of the qualities is v720, in the group's order 1080, 720, 360.
        VideoTrackQuality hd = controller.getVideoQualities().get(1);
        controller.setAudioTrack(english);
        controller.setVideoQuality(hd);
        TrackSelectorResult result = engineSelects(controller, false);
        assertEquals("en", controller.getAudioTrack().getLanguage());
        assertEquals(720, result.selections.get(0).getSelectedFormat().f);

        // The choice survives a saved state: English audio is track group 0
        PlayerConfig saved = controller.getPlayerConfig();
        // getPlayerConfig returns the config with the user's audio choice recorded as a track
        // group index.
        assertEquals(0, saved.audioTrackGroupIndex);
        // A new controller opened with the saved config selects English without any setAudioTrack
        // call. French subtitles still come from preferredTextLanguage.
        PlayerController reopened = openBehindTheGate(saved);
        engineSelects(reopened, false);
        assertEquals("en", reopened.getAudioTrack().getLanguage());
        assertEquals("fr", reopened.getSubtitleTrack().getLanguage());

        // The user picks English subtitles; the next period lists them after the French ones
        controller.setSubtitleTrack(controller.getSubtitleTracks().get(0));
        // With frenchFirst false, index 0 of getSubtitleTracks is English.
        assertEquals("en", controller.getSubtitleTrack().getLanguage());
        // With frenchFirst true, English is now the second text format, and the check shows the
        // choice follows the track and not its position.
        engineSelects(controller, true);
        assertEquals("en", controller.getSubtitleTrack().getLanguage());
    }
}
