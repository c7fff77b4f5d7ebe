/*
 * Resolves, for each track type, which plugin builder handles a DRM configuration, then hands
 * either renderer creation or a capability query to that builder. Builders are created lazily on
 * the first lookup from the plugins PlayerSDK reports at that moment and are then cached, so this
 * instance never sees plugins registered later. createRenderer turns a missing builder or a null
 * container into a BranovexPlayerException, while the capability queries answer null instead.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;

import mivevan.qp;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks, for each track type, the renderer builder of the registered track renderer plugins and
 * has it build the renderer. One instance serves one player model: each plugin's builder is created
 * once and reused for all track types, so a builder can share state (such as a single DRM session)
 * between the audio and video renderers it builds.
 */
class BasePlayerModelBuilder {

    private static final String TAG = "BasePlayerModelBuilder";

    /**
     * Null until the first getBuilders call; after that it holds one builder per plugin, in the
     * order PlayerSDK returned the plugins.
     */
    private List<TrackRendererPlugin.TrackRendererBuilder> builders;

    private List<TrackRendererPlugin.TrackRendererBuilder> getBuilders() {
        if (builders == null) {
            builders = new ArrayList<>();
            for (TrackRendererPlugin plugin : PlayerSDK.getTrackRendererPlugins()) {
                builders.add(plugin.create());
            }
        }
        return builders;
    }

    /**
     * Plugins are listed latest registered first. The first default builder that supports the type
     * is chosen; a builder that is not the default (like the built-in subtitles) is used only when
     * no default one supports the type.
     */
    private TrackRendererPlugin.TrackRendererBuilder findBuilder(TrackRendererPlugin.Type type, DrmConfiguration drmConfiguration) {
        // Remembers the first non-default builder that supports the type. Example: for builders [A
        // non-default, B default], both supporting Video, B is returned; for [A non-default, C
        // non-default], A is returned.
        TrackRendererPlugin.TrackRendererBuilder fallback = null;
        for (TrackRendererPlugin.TrackRendererBuilder builder : getBuilders()) {
            if (builder.isTypeSupported(type, drmConfiguration)) {
                if (builder.isDefault()) {
                    return builder;
                }
                if (fallback == null) {
                    fallback = builder;
                }
            }
        }
        // Null when no builder supports the type at all.
        return fallback;
    }

    TrackRendererPlugin.TrackRendererContainer createRenderer(PlayerController controller, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws BranovexPlayerException {
        TrackRendererPlugin.TrackRendererBuilder builder = findBuilder(type, drmConfiguration);
        // A builder can still return null for a type it claimed to support; a null container and a
        // missing builder end in the same exception below.
        TrackRendererPlugin.TrackRendererContainer container = builder != null ? builder.createRenderer(type, controller, drmConfiguration) : null;
        if (container == null) {
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_NO_RENDERER_FOUND, "No renderer found for type " + type + " and " + drmConfiguration, null);
        }
        return container;
    }

    /**
     * Uses the same selection as createRenderer, so the reported capabilities belong to the
     * builder that would build the renderer.
     */
    qp getRendererCapabilities(Context context, TrackRendererPlugin.Type type, DrmConfiguration drmConfiguration) {
        TrackRendererPlugin.TrackRendererBuilder builder = findBuilder(type, drmConfiguration);
        return builder != null ? builder.getRendererCapabilities(context, type, drmConfiguration) : null;
    }

    /**
     * The capabilities of the video, audio and subtitle renderers; null rather than an empty array
     * when no track type has capabilities.
     */
    qp[] getRendererCapabilities(Context context, DrmConfiguration drmConfiguration) {
        List<qp> result = new ArrayList<>();
        // Queried in the fixed order Video, Audio, Subtitle. Missing types are skipped, so
        // positions in the result do not map to fixed types: with no audio builder the result is
        // [video, subtitle].
        for (TrackRendererPlugin.Type type : new TrackRendererPlugin.Type[]{TrackRendererPlugin.Type.Video, TrackRendererPlugin.Type.Audio, TrackRendererPlugin.Type.Subtitle}) {
            qp capabilities = getRendererCapabilities(context, type, drmConfiguration);
            if (capabilities != null) {
                result.add(capabilities);
            } else {
                Log.w(TAG, "No renderer capabilities for type " + type);
            }
        }
        return !result.isEmpty() ? result.toArray(new qp[result.size()]) : null;
    }
}
