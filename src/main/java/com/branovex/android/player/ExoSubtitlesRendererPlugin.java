/*
 * Supplies subtitle rendering for the player. Constructing the plugin registers a controller
 * plugin that gives each PlayerController an ExoSubtitleComponent. Builder.createRenderer looks up
 * that component and the subtitle view by EXO_SUBTITLE_VIEW_ID, applies the default SubtitlesStyle
 * to the view, and builds an abx from an ExoTextRenderer, the main handler's looper and the
 * decoder factory. The ExoTextRenderer is registered as the component's view listener, so it
 * follows view replacements and forwards cues to whichever view is current. The decoder factory
 * maps MIME types to decoder classes loaded by reflection.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.utils.ViewScanner;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.ui.SubtitleView;

import mivevan.abm;
import mivevan.abn;
import mivevan.abr;
import mivevan.abt;
import mivevan.abw;
import mivevan.abx;
import mivevan.qc;
import mivevan.qp;

import java.util.Collection;
import java.util.List;

/**
 * Supports rendering subtitles.
 */
public class ExoSubtitlesRendererPlugin implements TrackRendererPlugin {

    private static final String TAG = "DefaultSubtitles";

    /**
     * Maps a format's MIME type field e to a decoder class and builds decoders reflectively;
     * supportsFormat and createDecoder use the same lookup, so a type is reported supported
     * exactly when createDecoder can find its class.
     */
    private abt subtitleDecoderFactory = new abt() {

        /**
         * Looks up the decoder class for the given subtitle format.
         *
         * @param mimeType The subtitle MIME type.
         * @return The decoder class, or null if the format is not supported.
         */
        private Class<?> getDecoderClass(String mimeType) {
            // A null MIME type counts as unsupported here instead of reaching the switch, which
            // throws on a null String.
            if (mimeType == null) {
                return null;
            }
            try {
                switch (mimeType) {
                    case "application/x-subrip":
                        return Class.forName("mivevan.acm");
                    case "text/vtt":
                        return Class.forName("mivevan.add");
                    case "application/ttml+xml":
                        return Class.forName("mivevan.aco");
                    case "application/x-mp4-vtt":
                        return Class.forName("mivevan.acy");
                    case "application/x-quicktime-tx3g":
                        return Class.forName("mivevan.acv");
                    case "application/cea-608":
                    case "application/x-mp4-cea-608":
                        // Both CEA-608 MIME types resolve to the same decoder class.
                        return Class.forName("mivevan.aby");
                }
                // Any MIME type not listed above is unsupported.
                return null;
            } catch (ClassNotFoundException e) {
                // A listed class that cannot be loaded at runtime also yields null, so
                // supportsFormat reports false instead of failing.
                return null;
            }
        }

        /**
         * Instantiates a decoder for {@code format} using reflection.
         *
         * @throws IllegalStateException If the decoder can't be instantiated.
         */
        @SuppressWarnings("unchecked")
        @Override
        public abr createDecoder(qc format) {
            try {
                Class<?> clazz = getDecoderClass(format.e);
                if (clazz == null) {
                    // This exception is caught below and rethrown wrapped in an
                    // IllegalStateException, so callers only ever see that type.
                    throw new IllegalArgumentException("Attempted to create decoder for unsupported format");
                }

                // format.e cannot be null here, since a null type found no class above. CEA-608
                // decoders are built through a (String, int) constructor with the MIME type and
                // format.n; every other decoder needs a public no-argument constructor.
                if (format.e.equals("application/cea-608") || format.e.equals("application/x-mp4-cea-608")) {
                    return (abr) clazz.asSubclass(abr.class).getConstructor(String.class, int.class).newInstance(format.e, format.n);
                }

                return (abr) clazz.asSubclass(abr.class).getConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Unexpected error instantiating decoder", e);
            }
        }

        @Override
        public boolean supportsFormat(qc format) {
            return getDecoderClass(format.e) != null;
        }
    };

    public ExoSubtitlesRendererPlugin() {
        // Every instance registers a new controller plugin, which is what provides the
        // ExoSubtitleComponent that createRenderer requires.
        PlayerSDK.register(new ExoSubtitlesControllerPlugin());
    }


    class ExoSubtitlesControllerPlugin implements PlayerControllerPlugin {

        private ExoSubtitlesControllerPlugin() {}

        @Override
        public Component create(PlayerController player) {
            // The player argument is not used; each call yields a fresh component.
            return new ExoSubtitleComponent();
        }
    }

    public static class ExoSubtitleComponent extends VisualComponentProxy {
        @Override
        public Class id() {
            return ExoSubtitleComponent.class;
        }
    }

    @Override
    public TrackRendererBuilder create() {
        return new Builder();
    }

    class Builder implements TrackRendererBuilder {

        @Override
        public boolean isDefault() {
            return false;
        }

        @Override
        public boolean isTypeSupported(Type type, DrmConfiguration drmConfiguration) {
            return type == Type.Subtitle;
        }

        @Override
        public qp getRendererCapabilities(Context context, Type type, DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                // Capabilities come from a renderer built with no view, looper or component, so no
                // view listener is registered for it.
                return createTextRenderer(null, null, null);
            }
            return null;
        }

        @Override
        public TrackRendererContainer createRenderer(Type type, PlayerController playerController, DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {

                SubtitleView subtitleView = (SubtitleView) playerController.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
                ExoSubtitleComponent subtitleComponent = playerController.getComponent(ExoSubtitleComponent.class);
                // A missing component is fatal, while a missing view only logs a warning, because
                // the renderer can still receive a view later through the component's listener.
                if (subtitleComponent == null) {
                    throw new IllegalStateException("ExoSubtitleComponent not found in PlayerController");
                }

                if (subtitleView == null) {
                    Log.w(TAG, "SubtitleView component View not found.");
                } else {
                    subtitleView.setStyle(new abm(
                            SubtitlesStyle.DEFAULT_FOREGROUND_COLOR,
                            SubtitlesStyle.DEFAULT_BACKGROUND_COLOR,
                            SubtitlesStyle.DEFAULT_WINDOW_COLOR,
                            SubtitlesStyle.DEFAULT_EDGE_TYPE,
                            SubtitlesStyle.DEFAULT_EDGE_COLOR,
                            SubtitlesStyle.DEFAULT_TYPEFACE
                    ));
                }


                // The renderer is given the controller's main handler looper together with the
                // shared decoder factory.
                final abx textRenderer = createTextRenderer(subtitleView, playerController.getMainHandler().getLooper(), subtitleComponent);

                return new TrackRendererContainer(textRenderer, DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
            }
            return null;
        }

        private abx createTextRenderer(SubtitleView subtitleView, Looper mainHandlerLooper, ExoSubtitleComponent subtitleComponent) {
            ExoTextRenderer exoTextRenderer = new ExoTextRenderer(subtitleView);
            // The component is null only for capability queries; otherwise the text renderer
            // becomes its view listener.
            if (subtitleComponent != null) {
                subtitleComponent.setComponentViewListener(exoTextRenderer);
            }
            return new abx(exoTextRenderer, mainHandlerLooper, subtitleDecoderFactory);
        }

        class ExoTextRenderer implements PlayerControllerPlugin.ComponentViewListener, abw {

            private SubtitleView view;

            ExoTextRenderer(SubtitleView subtitleView) {
                this.view = subtitleView;

            }

            @Override
            public void onComponentViewsChanged(PlayerController player) {
                // Refetches the view by id whenever the controller's component views change; the
                // result may be null.
                view = (SubtitleView) player.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
            }

            @Override
            public void onCues(List<abn> cues) {
                // Cues arriving while no view is attached are dropped after an info log.
                if (view != null) {
                    view.setCues(cues);
                } else {
                    Log.i(TAG, "onCues with null SubtitleView");
                }
            }

            @Override
            public Collection<Pair<Integer, View>> scanComponentViews(ViewGroup layout) {
                // Finds views in the layout by EXO_SUBTITLE_VIEW_ID that are of type SubtitleView.
                return ViewScanner.scanComponentView(layout, DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID, SubtitleView.class);
            }
        }
    }

}
