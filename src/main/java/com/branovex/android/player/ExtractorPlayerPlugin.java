/*
 * Plugin for content type 3. It builds an ExtractorMediaSource for the content URL from the
 * controller's data source factory, retry settings and main handler, and fills the renderer list
 * through a fresh BasePlayerModelBuilder. createRendererContainers and getRendererCapabilities
 * each use their own builder instance, so renderer builders are not shared between the two calls.
 * DRM init data comes from an ExtractorInitDataProvider.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import mivevan.qp;
import mivevan.ye;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds media sources for single files such as MP4, MP3, AAC or WebM (content type 3), read by
 * the extractors, and their renderers.
 */
final class ExtractorPlayerPlugin implements PlayerPlugin {

    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        // Returns a new provider on each call; the plugin has no fields and caches nothing.
        return new ExtractorInitDataProvider();
    }

    /**
     * The file loads through data source factory 1, like the segments of the streaming formats.
     */
    @Override
    public ye createMediaSource(PlayerConfig config, PlayerController controller) {
        ExtractorMediaSource.Factory extractorMediaSourceFactory = new ExtractorMediaSource.Factory(controller.getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT));
        // The counter from segmentsRetryConfiguration goes to the factory before
        // createMediaSource, so it is in place for the source built next.
        extractorMediaSourceFactory.a(controller.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());

        ExtractorMediaSource extractorMediaSource = extractorMediaSourceFactory.createMediaSource(Uri.parse(config.contentUrl));
        // Load events of the source are delivered on the controller's main handler to a
        // ChunkSampleSourceListener bound to this controller.
        extractorMediaSource.a(controller.getMainHandler(), new ChunkSampleSourceListener(controller));
        return extractorMediaSource;
    }

    /**
     * Video, audio and subtitle renderers, in this order.
     */
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(PlayerController controller, DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        // One builder serves all three types, so a plugin builder created inside it is reused for
        // video, audio and subtitles alike.
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> containers = new ArrayList<>();
        // Any type without a renderer throws, so the method either returns exactly three entries
        // or fails.
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Video));
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Audio));
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Subtitle));
        return containers;
    }

    @Override
    public boolean isFormatSupported(int type, DrmConfiguration drmConfiguration) {
        // Ignores drmConfiguration; only the content type decides.
        return type == 3;
    }

    @Override
    public qp[] getRendererCapabilities(Context context, DrmConfiguration drmConfiguration) {
        return new BasePlayerModelBuilder().getRendererCapabilities(context, drmConfiguration);
    }
}
