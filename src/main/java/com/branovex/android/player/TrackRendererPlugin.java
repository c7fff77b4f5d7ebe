/*
 * Declares how a plugin supplies renderers. Its create method returns a TrackRendererBuilder that,
 * for a given track Type and DRM configuration, makes a renderer, reports capabilities and says
 * whether the type is supported. A made renderer comes back in a TrackRendererContainer, paired
 * with a view id.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import mivevan.Renderer;
import mivevan.qp;

public interface TrackRendererPlugin {

    public static enum Type {
        Video, Audio, Subtitle, DtsAudio, Other;
    }
    public static final class TrackRendererContainer {

        public final Renderer renderer;
        /**
         * Declared as a boxed Integer, so a container can carry null instead of a view id.
         */
        public final Integer viewId;

        public TrackRendererContainer(final Renderer renderer, final Integer viewId) {
            this.renderer = renderer;
            this.viewId = viewId;
        }
    }

    /**
     * The TrackRendererBuilder creates the renderers and reports the renderer capabilities for a track type.
     */
    interface TrackRendererBuilder {

        /**
         * Its parameter order puts the type first. The BasePlayerModelBuilder.createRenderer calls
         * in the Smooth Streaming plugin put the controller first and the type last.
         */
        TrackRendererContainer createRenderer(final Type type, final PlayerController playerController, final DrmConfiguration drmConfiguration) throws BranovexPlayerException;

        qp getRendererCapabilities(Context context, final Type type, final DrmConfiguration drmConfiguration);

        boolean isTypeSupported(final Type type, final DrmConfiguration drmConfiguration);

        boolean isDefault();
    }

    TrackRendererBuilder create();

}
