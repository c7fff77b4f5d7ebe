/*
 * Supplies the default audio and video renderers used when content has no DRM configuration. Each
 * create call hands out a new Builder, which builds an rk for audio or an
 * ExtendedMediaCodecVideoTrackRenderer for video, wired to the controller's media codec selector,
 * main handler and a listener over its player listeners. getRendererCapabilities builds the same
 * renderers with a fresh DefaultMediaCodecSelector and no handler, listener or controller. Both
 * paths first ask isTypeSupported, so every other type, or any DRM configuration, yields null.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;

import com.branovex.android.drm.DrmConfiguration;

import mivevan.agc;
import mivevan.pt;
import mivevan.qp;
import mivevan.ra;
import mivevan.rk;
import mivevan.wa;

public class ClearTrackRendererPlugin implements TrackRendererPlugin {
    @Override
    public TrackRendererBuilder create() {
        return new Builder();
    }

    class Builder implements TrackRendererBuilder {


        /**
         * Audio capabilities are read from AudioCapabilitiesManager for this context at the moment
         * the renderer is built.
         */
        private pt createAudioRenderer(final Context context, final wa mediaCodecSelector, final Handler handler, final ra listener) {
            return new rk(context, mediaCodecSelector, null, true, handler, listener,
                    AudioCapabilitiesManager.getInstance(context).getAudioCapabilities()
            );
        }

        private pt createVideoRenderer(final Context context, final wa mediaCodecSelector, final Handler handler, final agc listener,
                                             final PlayerController controller) {
            // Stays false when no controller is given, as from getRendererCapabilities, or when
            // the controller has no player config.
            boolean enableBlackScreenOnDispose = false;
            if (controller != null) {
                PlayerConfig config = controller.getPlayerConfig();
                if (config != null) {
                    enableBlackScreenOnDispose = config.pushBlackScreenOnDispose;
                }
            }
            return new ExtendedMediaCodecVideoTrackRenderer(context,
                    mediaCodecSelector, 5000L,
                    null, true,
                    handler, listener, 50, enableBlackScreenOnDispose);
        }

        @Override
        public TrackRendererContainer createRenderer(Type type, PlayerController controller, DrmConfiguration drmConfiguration) {
            pt renderer = null;
            // Checking first means a Subtitle type or a non-null DRM configuration never reaches
            // the switch.
            if (!isTypeSupported(type, drmConfiguration)) {
                // If the type is not supported we return null to indicate that there is no custom renderer
                return null;
            }
            switch (type) {
                case Audio:
                    renderer = createAudioRenderer(controller.getContext(), controller.getMediaCodecSelector(), controller.getMainHandler(),
                            new AudioTrackListener(controller.getPlayerListeners()));
                    break;
                case Video:
                    renderer = createVideoRenderer(controller.getContext(), controller.getMediaCodecSelector(), controller.getMainHandler(),
                            new VideoTrackListener(controller.getPlayerListeners()), controller);
                    break;
                default:
                    break;
            }
            // Renderers from this plugin are wrapped with null as the container's second argument.
            if (renderer != null) {
                return new TrackRendererContainer(renderer, null);
            } else {
                return null;
            }
        }

        @Override
        public qp getRendererCapabilities(final Context context, final Type type, final DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                switch (type) {
                    case Audio:
                        // A capabilities query gets a renderer with no handler or listener
                        // attached.
                        return createAudioRenderer(context, new DefaultMediaCodecSelector(), null, null);
                    case Video:
                        return createVideoRenderer(context, new DefaultMediaCodecSelector(), null, null, null);
                    default:
                        break;
                }
            }
            return null;
        }

        @Override
        public boolean isDefault() {
            return true;
        }

        @Override
        public boolean isTypeSupported(Type type, DrmConfiguration drmConfiguration) {
            // For example, Video with a null drmConfiguration is supported, Video with any
            // DrmConfiguration is not, and Subtitle never is.
            return (type == Type.Audio || type == Type.Video) && drmConfiguration == null;
        }
    }
}
