/*
 * Hooks subtitle support into the player SDK. register() adds three plugins and the native library
 * named "subtitlesplugin", and installs a subtitle preview builder. For each player controller,
 * the controller plugin creates a SubtitlesPluginComponent. When a subtitle renderer is requested,
 * the builder finds that component and the SubtitlesView that
 * SubtitleViewWrapper.bindToPlayerController stored under SUBTITLES_VIEW_ID. It then builds a
 * SubtitlesTrackRenderer on the controller's main looper and sets it as the component's view
 * listener.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.VisualComponentProxy;

import mivevan.qp;

public class SubtitlesPlugin extends Plugin {

    private static final String TAG = "SubtitlesPlugin";

    /**
     * Defaults to true and is read each time isTypeSupported runs, so a change affects later
     * renderer creation and capability queries, not renderers already built.
     */
    private boolean enabled = true;

    // static ID for retrieving the view
    public static final int SUBTITLES_VIEW_ID = R.id.presto_branovex_subtitles_view ;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void register() {
        PlayerSDK.register(new SubtitlesPlayerControllerPlugin());
        PlayerSDK.register(new SubtitlesTrackRendererPlugin());
        PlayerSDK.register(new SubtitlesPlayerViewPlugin(this));
        CLLibraryLoader.register("subtitlesplugin");
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new BranovexSubtitlesPreviewBuilder();
    }

    static class SubtitlesPlayerControllerPlugin implements PlayerControllerPlugin {

        /**
         * Holds only the component from the latest create call; each call replaces the previous
         * one.
         */
        private SubtitlesPluginComponent subtitlesPluginComponent = null;

        private SubtitlesPlayerControllerPlugin() {
        }

        @Override
        public Component create(PlayerController playerController) {
            subtitlesPluginComponent = new SubtitlesPluginComponent();
            return subtitlesPluginComponent;
        }
    }

    /**
     * Non-static, so its Builder reads the enclosing plugin's enabled flag.
     */
    class SubtitlesTrackRendererPlugin implements TrackRendererPlugin {

        private SubtitlesTrackRendererPlugin() {
        }

        @Override
        public TrackRendererBuilder create() {
            return new Builder();
        }

        class Builder implements TrackRendererBuilder {

            @Override
            public boolean isDefault() {
                return true;
            }

            @Override
            public TrackRendererContainer createRenderer(Type type, PlayerController owner, DrmConfiguration drmConfiguration) {
                if (isTypeSupported(type, drmConfiguration)) {
                    // Uses the same id under which SubtitleViewWrapper registers the view.
                    final SubtitlesView view = (SubtitlesView) owner.getComponentView(SUBTITLES_VIEW_ID);
                    SubtitlesPluginComponent component = owner.getComponent(SubtitlesPluginComponent.class);
                    // The component must already exist on this controller, normally from
                    // SubtitlesPlayerControllerPlugin.create; otherwise renderer creation fails
                    // with an exception.
                    if (component == null) {
                        throw new IllegalStateException("SubtitlesPluginComponent not found in PlayerController");
                    }
                    final SubtitlesTrackRenderer renderer = new SubtitlesTrackRenderer(view, owner.getMainHandler().getLooper(), owner);
                    // Registering the renderer as the listener links it to changes in the
                    // component's view.
                    component.setComponentViewListener(renderer);
                    return new TrackRendererContainer(renderer, null);
                }
                // Null is returned both for non-subtitle types and while the plugin is disabled.
                return null;
            }

            @Override
            public boolean isTypeSupported(Type type, DrmConfiguration drmConfiguration) {
                // For example, with enabled set to false even Type.Subtitle yields false, so no
                // renderer and no capabilities are offered.
                return isEnabled() && type == Type.Subtitle;
            }

            @Override
            public qp getRendererCapabilities(Context context, Type type, DrmConfiguration drmConfiguration) {
                if (isTypeSupported(type, drmConfiguration)) {
                    return SubtitlesTrackRenderer.RENDERER_CAPABILITIES;
                }
                return null;
            }
        }
    }

    static class SubtitlesPlayerViewPlugin implements PlayerViewPlugin {

        private SubtitlesPlugin subtitlesPlugin;

        public SubtitlesPlayerViewPlugin(SubtitlesPlugin subtitlesPlugin) {
            this.subtitlesPlugin = subtitlesPlugin;
        }

        @Override
        public PlayerViewComponent create() {
            return new SubtitlesViewComponentImpl(subtitlesPlugin);
        }

        @Override
        public String toString() {
            return "SubtitleViewComponent";
        }
    }

    /**
     * id() returns this class, which matches the
     * owner.getComponent(SubtitlesPluginComponent.class) lookup in createRenderer.
     */
    static class SubtitlesPluginComponent extends VisualComponentProxy {

        private SubtitlesPluginComponent() {

        }

        @Override
        public Class id() {
            return SubtitlesPluginComponent.class;
        }
    }
}
