/*
 * Supplies the Smooth Streaming pieces the player asks a plugin for: a DRM init data provider, a
 * media source, renderer containers and renderer capabilities. createMediaSource builds the source
 * from the controller's per-type data source factories, its network retry configurations, its live
 * edge latency and an optional start position from the config. Renderers and capabilities both
 * come from a BasePlayerModelBuilder, asked for video, audio and subtitle in that order. Only
 * format code 2 is reported as supported.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import mivevan.DefaultSsChunkSource;
import mivevan.MediaSource;
import mivevan.qp;

import java.util.ArrayList;
import java.util.List;

/**
 * The SmoothStreamingPlayerPlugin creates the media source and the renderers that
 * are used by the PlayerController to play Smooth Streaming content
 */
class SmoothStreamingPlayerPlugin implements PlayerPlugin {

    private static final String TAG = "SsPlayerPlugin";

    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return new SmoothStreamingDrmInitDataProvider();
    }

    @Override
    public MediaSource createMediaSource(final PlayerConfig playerConfig, final PlayerController playerController) {
        // Segments and the manifest each get a data source factory requested from the controller
        // for their own request data type, so the two kinds of load go through separate factories.
        SsMediaSource.Factory ssMediaSourceFactory = new SsMediaSource.Factory(
                new DefaultSsChunkSource.Factory(playerController.getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT)),
                playerController.getModifierDataSourceFactory(Request.DATA_TYPE_MANIFEST));

        //set up retry counter
        ssMediaSourceFactory.b(playerController.getNetworkConfiguration().manifestRetryConfiguration.toCounter());
        ssMediaSourceFactory.a(playerController.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());

        //live edge latency
        ssMediaSourceFactory.a(playerController.getLiveEdgeLatency());

        //set start position
        if(playerConfig.positionUs != 0) {
            ssMediaSourceFactory.b(playerConfig.positionUs);
        }

        // create the SS Media Source
        final SsMediaSource ssMediaSource = ssMediaSourceFactory.createMediaSource(Uri.parse(playerConfig.contentUrl));

        // add an ChunkSampleSourceListener
        ssMediaSource.a(playerController.getMainHandler(), new ChunkSampleSourceListener(playerController));

        // return the media source
        return ssMediaSource;
    }

    /**
     * Adds one container per type, in the order video, audio, subtitle, so the list always has
     * three entries. A BranovexPlayerException from any of these calls ends the method, and no
     * list is returned.
     */
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(PlayerController playerController, final DrmConfiguration drmConfiguration) throws BranovexPlayerException {

        // build basic renderers
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        final List<TrackRendererPlugin.TrackRendererContainer> result = new ArrayList<>();
        result.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Video));
        result.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Audio));
        result.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Subtitle));
        return result;
    }

    @Override
    public boolean isFormatSupported(final int format, final DrmConfiguration drmConfiguration) {
        // Only format code 2 returns true; every other code returns false, and the DRM
        // configuration is not consulted.
        switch (format) {
            case 2:
                return true;
            default:
                return false;
        }
    }

    @Override
    public qp[] getRendererCapabilities(Context context, final DrmConfiguration drmConfiguration) {
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        final List<qp> capabilities = new ArrayList<>();
        // A type for which the builder returns null is logged and skipped. The array can therefore
        // hold fewer than three entries, and an index in it does not fixedly mean video, audio or
        // subtitle.
        final qp videoCaps = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Video, drmConfiguration);
        if(videoCaps != null) {
            capabilities.add(videoCaps);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Video);
        }
        final qp audioCaps = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Audio, drmConfiguration);
        if(audioCaps != null) {
            capabilities.add(audioCaps);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Audio);
        }
        final qp subtitleCaps = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Subtitle, drmConfiguration);
        if(subtitleCaps != null) {
            capabilities.add(subtitleCaps);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Subtitle);
        }
        // An empty list yields null rather than an empty array, so callers must handle null when
        // no type has capabilities.
        return !capabilities.isEmpty() ? capabilities.toArray(new qp[capabilities.size()]) : null;
    }
}
