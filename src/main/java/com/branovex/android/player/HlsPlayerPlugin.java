/*
 * Plugin for content type 1. It builds an HlsMediaSource from the content URL, with separate data
 * source factories and retry counters for manifests and segments, and reports load events on the
 * controller's main handler. Its renderer list comes from one BasePlayerModelBuilder, plus a
 * fourth metadata renderer whose output goes to a MetadataRendererOutput for the controller.
 * Unlike the extractor plugin, it offers no DRM init data provider.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import mivevan.qp;
import mivevan.wi;
import mivevan.ye;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds HLS media sources (content type 1) and their renderers.
 */
final class HlsPlayerPlugin implements PlayerPlugin {

    /**
     * HLS carries its keys in the media playlists, so there is no init data to load ahead of
     * playback.
     */
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return null;
    }

    /**
     * Playlists load through data source factory 0, segments through factory 1.
     */
    @Override
    public ye createMediaSource(PlayerConfig config, PlayerController controller) {
        // Both factories come from the same controller, looked up by request data type.
        HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(
                controller.getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT),
                controller.getModifierDataSourceFactory(Request.DATA_TYPE_MANIFEST));
        // Playlist and segment requests each get their own retry counter.
        hlsMediaSourceFactory.b(controller.getNetworkConfiguration().manifestRetryConfiguration.toCounter());
        hlsMediaSourceFactory.a(controller.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());

        HlsMediaSource hlsMediaSource = hlsMediaSourceFactory.createMediaSource(Uri.parse(config.contentUrl));
        // The same ChunkSampleSourceListener class the extractor plugin uses receives this
        // source's events on the main handler.
        hlsMediaSource.a(controller.getMainHandler(), new ChunkSampleSourceListener(controller));
        return hlsMediaSource;
    }

    /**
     * Video, audio and subtitle renderers, in this order, and a metadata renderer for the timed
     * metadata of the segments.
     */
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(PlayerController controller, DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        // One builder instance serves the three typed renderers.
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> containers = new ArrayList<>();
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Video));
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Audio));
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Subtitle));
        // Built directly rather than through the plugin builders, so no registered plugin can
        // replace it; it is given the looper of the controller's main handler.
        wi metadataRenderer = new wi(new MetadataRendererOutput(controller), controller.getMainHandler().getLooper());
        // Appended last, so the list is video, audio, subtitle, metadata; the container's second
        // argument is left null.
        containers.add(new TrackRendererPlugin.TrackRendererContainer(metadataRenderer, null));
        return containers;
    }

    @Override
    public boolean isFormatSupported(int type, DrmConfiguration drmConfiguration) {
        // Ignores drmConfiguration; only the content type decides.
        return type == 1;
    }

    @Override
    public qp[] getRendererCapabilities(Context context, DrmConfiguration drmConfiguration) {
        // A new BasePlayerModelBuilder per query. Only video, audio and subtitle are queried, so
        // the metadata renderer has no entry here.
        return new BasePlayerModelBuilder().getRendererCapabilities(context, drmConfiguration);
    }
}
