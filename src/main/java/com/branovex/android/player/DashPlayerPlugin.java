/*
 * Provides DASH playback for the player: a DashDrmInitDataProvider, a configured DashMediaSource,
 * the renderer containers and the renderer capabilities. createMediaSource reads live, retry,
 * parsing and workaround settings from the PlayerConfig and the PlayerController, falling back to
 * PlayerSDK constants or zero for several of them when config or its live configuration is absent.
 * It attaches a ChunkSampleSourceListener so load and format events reach the controller. Renderer
 * containers and capabilities are both built through BasePlayerModelBuilder for video, audio and
 * subtitle, with a metadata renderer added only to the containers.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.source.dash.DashMediaSource;

import mivevan.aah;
import mivevan.aem;
import mivevan.qp;
import mivevan.wi;
import mivevan.ye;
import mivevan.zs;

import java.util.ArrayList;
import java.util.List;

final class DashPlayerPlugin implements PlayerPlugin {
    private static final String TAG = "DashPlayerPlugin";

    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return new DashDrmInitDataProvider();
    }

    @Override
    public ye createMediaSource(PlayerConfig config, final PlayerController controller) {
        final int liveEdgeLatencySeconds;
        if (controller.isLiveEdgeLatencySet()) {
            liveEdgeLatencySeconds = controller.getLiveEdgeLatency();
        } else {
            // -1 is passed to the factory when the controller has no live edge latency set.
            liveEdgeLatencySeconds = -1;
        }
        boolean mergeVideoTracks = config != null ? config.mergeVideoTracks : PlayerSDK.MERGE_VIDEO_TRACKS;

        // Without a live configuration, snapping defaults to true while the availability start
        // override and timesync safety default to 0.
        boolean snapToSegmentStart = config == null || config.liveConfiguration == null || config.liveConfiguration.snapToSegmentStart;
        long availabilityStartTime = (config == null || config.liveConfiguration == null) ? 0 : config.liveConfiguration.availabilityStartTimeOffsetOverwriteMs;

        long timesyncSafetyMs = config == null || config.liveConfiguration == null ? 0 : config.liveConfiguration.timesyncSafetyMs;
        // Segment loads use the segment data source factory wrapped in zs.a, while the manifest
        // factory is passed directly.
        DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(
                new zs.a(controller.getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT)),
                controller.getModifierDataSourceFactory(Request.DATA_TYPE_MANIFEST),
                snapToSegmentStart,
                timesyncSafetyMs
        );
        // Manifest and segment loads each get their own retry counter from the network
        // configuration.
        dashMediaSourceFactory.b(controller.getNetworkConfiguration().manifestRetryConfiguration.toCounter());
        dashMediaSourceFactory.a(controller.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());

        final SourceSelector sourceSelector = controller.getSourceSelector();
        if (sourceSelector != null) {
            // The error hook is installed only when the controller has a SourceSelector; a null
            // SourceData from it is returned as null.
            dashMediaSourceFactory.a(new ye.b() {
                @Override
                public ye.b.a onError(String url, Exception exception, aem loadErrorInfo) {
                    SourceSelector.SourceData sourceData = sourceSelector.onError(url, exception);
                    if (sourceData != null) {
                        return sourceData.convert();
                    } else {
                        return null;
                    }
                }
            });
        }

        dashMediaSourceFactory.b(liveEdgeLatencySeconds);

        // The manifest update period comes from the controller's live configuration, not from
        // config.
        long minimumManifestUrlUpdatePeriod = controller.getLiveConfiguration().minManifestUpdatePeriodMs;

        // The parser gets the same prescan flag that DashDrmInitDataProvider uses, plus the update
        // period and availability start override from above.
        MPDParser mpdParser = new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, mergeVideoTracks, minimumManifestUrlUpdatePeriod, availabilityStartTime);
        dashMediaSourceFactory.a(mpdParser);
        if (config != null) {
            LiveConfiguration liveConfig = config.liveConfiguration;
            if (liveConfig != null) {
                CustomUtcTimingElement customUtcTimingElement = liveConfig.customUtcTimingElement;
                if (customUtcTimingElement != null) {
                    // A custom UTC timing element is applied only when config, its live
                    // configuration and the element are all present; force goes in as the second
                    // argument.
                    dashMediaSourceFactory.a(new aah(customUtcTimingElement.schemeIdUri, customUtcTimingElement.value), customUtcTimingElement.force);
                }
            }
        }

        boolean clipPeriods = config != null ? config.clipPeriods : PlayerSDK.CLIP_PERIODS;

        dashMediaSourceFactory.b(clipPeriods);
        boolean enableWorkaroundEveryVideoSample = config != null ? config.enableWorkaroundEveryVideoFrameIsSyncFrame : PlayerSDK.ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME;
        dashMediaSourceFactory.a(enableWorkaroundEveryVideoSample);
        // A start position is set only when it is non-zero.
        if (config.positionUs != 0) {
            dashMediaSourceFactory.a(config.positionUs);
        }
        DashMediaSource dashMediaSource = dashMediaSourceFactory.createMediaSource(Uri.parse(config.contentUrl));
        // The listener receives events through the controller's main handler.
        dashMediaSource.a(controller.getMainHandler(), new ChunkSampleSourceListener(controller));
        return dashMediaSource;
    }

    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(final PlayerController controller, DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        // Containers are added as returned, without checks, so the list always holds four entries
        // in the order video, audio, subtitle, metadata.
        List<TrackRendererPlugin.TrackRendererContainer> containers = new ArrayList<>();

        // Video
        TrackRendererPlugin.TrackRendererContainer videoContainer = builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Video);
        containers.add(videoContainer);
        // Audio
        TrackRendererPlugin.TrackRendererContainer audioContainer = builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Audio);
        containers.add(audioContainer);
        // Subtitle
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Subtitle));

        // Metadata
        wi metadataRenderer = new wi(new MetadataRendererOutput(controller), controller.getMainHandler().getLooper());
        containers.add(new TrackRendererPlugin.TrackRendererContainer(metadataRenderer, null));

        return containers;
    }

    @Override
    public qp[] getRendererCapabilities(Context context, DrmConfiguration drmConfiguration) {

        List<qp> result = new ArrayList<>();
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();

        // Video
        TrackRendererPlugin.Type videoType = TrackRendererPlugin.Type.Video;
        qp videoRendererCapabilities = builder.getRendererCapabilities(context, videoType, drmConfiguration);
        // Only non-null capabilities are kept, so positions shift: with no video capabilities,
        // audio lands at index 0.
        if (videoRendererCapabilities != null) {
            result.add(videoRendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + videoType);
        }


        // Audio
        TrackRendererPlugin.Type audioType = TrackRendererPlugin.Type.Audio;
        qp audioRendererCapabilities = builder.getRendererCapabilities(context, audioType, drmConfiguration);
        if (audioRendererCapabilities != null) {
            result.add(audioRendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + audioType);
        }


        // Subtitle
        TrackRendererPlugin.Type subtitleType = TrackRendererPlugin.Type.Subtitle;
        qp subtitleRendererCapabilities = builder.getRendererCapabilities(context, subtitleType, drmConfiguration);
        if (subtitleRendererCapabilities != null) {
            result.add(subtitleRendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + subtitleType);
        }

        // When no type has capabilities, null is returned instead of an empty array.
        if (!result.isEmpty()) {
            return result.toArray(new qp[result.size()]);
        } else {
            return null;
        }
    }

    @Override
    public boolean isFormatSupported(int type, DrmConfiguration drmConfiguration) {
        // Only type 0 counts as supported, whatever the DRM configuration.
        return (type == 0);
    }
}
