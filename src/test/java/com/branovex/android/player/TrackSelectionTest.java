package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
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

import java.util.List;

/**
 * Track selection as the player runs it once the SDK is initialized: renderers from the DASH
 * plugin, the track selector built and set up as PlayerController.onRenderers does, tracks
 * offered by the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackSelectionTest {

    private PlayerController controller;
    private RendererCapabilities[] renderers;

    @Before
    public void setUp() throws Exception {
        addDecoder("test.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC);
        addDecoder("test.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC);
        PlayerSDK.TRACK_TYPE_PROVIDER = new DefaultTrackTypeProvider();
        Context context = RuntimeEnvironment.getApplication();
        controller = new PlayerController(context);
        // The bandwidth meter the first video selection installs in the player
        AbrConfiguration abr = controller.getAbrConfiguration();
        controller.getBandwidthMeterWrapper().setDelegate(new aef.a(context).a(abr.percentileWeight).a(abr.maxInitialBitrate).a());
        List<TrackRendererPlugin.TrackRendererContainer> containers = new DashPlayerPlugin().createRendererContainers(controller, null);
        renderers = new RendererCapabilities[containers.size()];
        for (int i = 0; i < renderers.length; i++) {
            renderers[i] = (RendererCapabilities) containers.get(i).renderer;
        }
    }

    private static void addDecoder(String name, String mimeType) {
        MediaFormat format = mimeType.startsWith("video")
                ? MediaFormat.createVideoFormat(mimeType, 1920, 1080)
                : MediaFormat.createAudioFormat(mimeType, 48000, 2);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder builder = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false);
        if (mimeType.startsWith("video")) {
            builder.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        MediaCodecInfo.CodecCapabilities capabilities = builder.build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(capabilities).build());
    }

    private static Format video(String id, int bitrate, int width, int height) {
        return (Format) qc.a(id, "video/avc", "avc1.64001f", bitrate, -1, width, height, 25f, null, null);
    }

    private static Format audio(String id, String language, int selectionFlags) {
        return (Format) qc.b(id, null, "audio/mp4", "audio/mp4a-latm", "mp4a.40.2", 128000, selectionFlags, 0, language);
    }

    private static Format text(String id, String language, int selectionFlags) {
        return (Format) qc.a(id, "text/vtt", null, -1, selectionFlags, language, -1, null);
    }

    private TrackGroupArray groups() {
        return new TrackGroupArray(
                new TrackGroup(1, new int[0], video("v1080", 3000000, 1920, 1080), video("v720", 1500000, 1280, 720), video("v360", 500000, 640, 360)),
                new TrackGroup(2, new int[0], audio("en", "en", 0)),
                new TrackGroup(3, new int[0], audio("de", "de", C.SELECTION_FLAG_DEFAULT)),
                new TrackGroup(4, new int[0], text("sub-en", "en", 0), text("sub-fr", "fr", 0)));
    }

    private ExtendedTrackSelector.ModelSelection select(ExtendedTrackSelector selector) throws Exception {
        TrackSelectorResult result = selector.selectTracks(renderers, groups(),
                new MediaSource.MediaPeriodId(0, C.INDEX_UNSET, C.INDEX_UNSET, 0), Timeline.EMPTY);
        return selector.createModel(result);
    }

    @Test
    public void selectsTracksByPreferenceAndFollowsTheUsersChoice() throws Exception {
        ExtendedTrackSelector selector = new ExtendedTrackSelector(
                new VideoTrackSelection.Factory(controller, null), null, null, false);
        selector.setPreferredSubtitleLanguage("fr");

        ExtendedTrackSelector.ModelSelection selection = select(selector);
        // the default flagged audio, the preferred subtitle language, the one video track with its
        // three qualities
        assertEquals("de", selection.selectedAudioTrack.getLanguage());
        assertEquals("fr", selection.selectedSubtitleTrack.getLanguage());
        assertEquals(3, selection.selectedVideoTrack.getQualities().size());

        // the user picks English audio in this model; the next model has new track objects
        AudioTrack english = selection.playerModel.getAudioTracks().get(0);
        selector.setAudioTrackOverride(english);
        selector.setVideoHdEnabled(false);
        selection = select(selector);
        assertEquals("en", selection.selectedAudioTrack.getLanguage());
        assertEquals(1, selection.selectedVideoTrack.getQualities().size());
        assertEquals(360, selection.selectedVideoTrack.getQualities().get(0).getFormat().height);
    }
}
