/*
 * Registers an OMA DRM track-renderer plugin with the player SDK and builds audio and video
 * renderers for tracks whose DRM configuration names Drm.Oma, or for unprotected tracks when clear
 * playback is allowed. register() installs the renderer plugin, the DRM type, a native library and
 * a user-agent entry. Each Builder lazily creates one OmaDrmSessionManager from the first
 * DrmTodayConfiguration it sees and shares it between its audio and video renderers. Static
 * helpers expose a storage directory and mutable HTTP timeouts, and deleteLocalLicenses clears
 * cached licenses through a short-lived session manager.
 */
package com.branovex.sdk.oma;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.AudioCapabilitiesManager;
import com.branovex.android.player.AudioTrackListener;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.DefaultMediaCodecSelector;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.VideoTrackListener;
import com.branovex.utils.Log;

import mivevan.pt;
import mivevan.qp;
import mivevan.wa;

import java.io.File;

public class OmaPlugin extends Plugin {

    private static final String TAG = OmaPlugin.class.getSimpleName();

    /**
     * Decides isTypeSupported for audio or video tracks when no DRM configuration is given; the
     * no-argument constructor sets it to false.
     */
    private final boolean allowClearPlayback;

    public OmaPlugin() {
        this(false);
    }

    public OmaPlugin(boolean allowClearPlayback) {
        this.allowClearPlayback = allowClearPlayback;
    }

    /**
     * OmaTrackRendererPlugin is an inner class, so the instance registered here is bound to this
     * plugin and every Builder it creates reads this plugin's allowClearPlayback.
     */
    @Override public void register() {
        PlayerSDK.register(new OmaTrackRendererPlugin());
        PlayerSDK.register(Drm.Oma);
        CLLibraryLoader.register("omaplugin");
        UserAgent.register("Oma", "Universal");
        Log.i(TAG, "Registered OMA Plugin version 4.2.18 with keys for: " + "Universal");
    }

    /**
     * Deletes all local license files and keys.
     */
    public static void deleteLocalLicenses() {
        // Builds a session manager with no configuration and no controller solely to call
        // clearCache on it.
        OmaDrmSessionManager drmSessionManager = new OmaDrmSessionManager(null, null);
        drmSessionManager.clearCache();
    }

    /**
     * Prefers app-specific external storage and falls back to the internal files directory;
     * returns null only if both lookups return null.
     */
    static String getWorkingDirectory() {
        File dir = PlayerSDK.getContext().getExternalFilesDir(null);
        if (dir == null) {
            // Fallback to internal storage
            dir = PlayerSDK.getContext().getFilesDir();
            if (dir == null) {
                return null;
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * Static and public, so the setters below or a direct assignment change the value seen by
     * every later reader in this class, not just one plugin instance.
     */
    public static int HTTP_CONNECTION_TIMEOUT_MS = 5000;

    public static int HTTP_READ_TIMEOUT_MS = 5000;

    static void setHttpConnectionTimeoutMs(int timeoutMs) {
        HTTP_CONNECTION_TIMEOUT_MS = timeoutMs;
    }

    static void setHttpReadTimeoutMs(int timeoutMs) {
        HTTP_READ_TIMEOUT_MS = timeoutMs;
    }

    class OmaTrackRendererPlugin implements TrackRendererPlugin {

        private OmaTrackRendererPlugin() {
        }

        @Override public TrackRendererBuilder create() {
            return new Builder();
        }

        @SuppressWarnings("WeakerAccess") class Builder implements TrackRendererBuilder {
            private OmaDrmSessionManager drmSessionManager;

            /**
             * Returns null when the type or configuration is unsupported. The session manager is
             * created at most once per Builder, from the first DrmTodayConfiguration; later calls
             * reuse it whatever configuration they pass, and any other DrmConfiguration type
             * leaves it null so the renderers get none.
             */
            @Override public TrackRendererContainer createRenderer(Type type, PlayerController controller, DrmConfiguration drmConfiguration) {
                if (isTypeSupported(type, drmConfiguration)) {
                    if (drmSessionManager == null && drmConfiguration != null && drmConfiguration instanceof DrmTodayConfiguration) {
                        drmSessionManager = new OmaDrmSessionManager((DrmTodayConfiguration) drmConfiguration, controller);
                    }

                    switch (type) {
                        case Audio:
                            return new TrackRendererContainer(
                                    createAudioRenderer(controller.getContext(), controller.getMediaCodecSelector(), drmSessionManager, drmConfiguration, controller.getMainHandler(), new AudioTrackListener(controller.getPlayerListeners())),
                                    null);
                        case Video:
                            return new TrackRendererContainer(
                                    createVideoRenderer(controller.getContext(), controller.getMediaCodecSelector(), drmSessionManager, drmConfiguration, controller.getMainHandler(), new VideoTrackListener(controller.getPlayerListeners())),
                                    null);
                    }
                }
                return null;
            }

            /**
             * Builds a renderer only to report capabilities, using a fresh default codec selector
             * and passing no session manager, handler or listener, so no PlayerController is
             * needed.
             */
            @Override public qp getRendererCapabilities(Context context, Type type, DrmConfiguration drmConfiguration) {
                if (isTypeSupported(type, drmConfiguration)) {
                    switch (type) {
                        case Audio:
                            return createAudioRenderer(context, new DefaultMediaCodecSelector(), null, drmConfiguration, null, null);
                        case Video:
                            return createVideoRenderer(context, new DefaultMediaCodecSelector(), null, drmConfiguration, null, null);
                    }
                }
                return null;
            }

            @Override public boolean isDefault() {
                return true;
            }

            /**
             * Example: Audio with audioDrm == Drm.Oma returns true even when drm names another
             * system, while Video checks only drm. With a null configuration both types fall back
             * to allowClearPlayback; every other type is false.
             */
            @Override public boolean isTypeSupported(Type type, DrmConfiguration drmConfiguration) {
                if (type == Type.Audio || type == Type.Video) {
                    if (drmConfiguration != null) {
                        if (type == Type.Audio) {
                            return drmConfiguration.audioDrm == Drm.Oma;
                        } else {
                            return drmConfiguration.drm == Drm.Oma;
                        }
                    } else {
                        // null configuration called with a video or audio track type
                        return allowClearPlayback;
                    }
                }
                return false;
            }

            private pt createAudioRenderer(Context context, wa mediaCodecSelector, OmaDrmSessionManager drmSessionManager, DrmConfiguration drmConfiguration, Handler eventHandler, AudioTrackListener listener) {
                // A null configuration means clear playback, so clear samples are then allowed
                // without keys; otherwise the configuration's playClearSamplesWithoutKeys flag
                // decides. Audio goes to the music stream with the device's current audio
                // capabilities.
                return new OmaMediaAudioTrackRenderer(mediaCodecSelector, drmSessionManager, drmConfiguration == null || drmConfiguration.playClearSamplesWithoutKeys,
                        eventHandler, listener, AudioCapabilitiesManager.getInstance(context).getAudioCapabilities(), AudioManager.STREAM_MUSIC);
            }

            private pt createVideoRenderer(Context context, wa mediaCodecSelector, OmaDrmSessionManager drmSessionManager, DrmConfiguration drmConfiguration, Handler eventHandler, VideoTrackListener listener) {
                // Uses scale-to-fit video scaling and passes 5000L and 50 through unchanged; the
                // clear-samples flag follows the same null rule as the audio renderer.
                return new OmaMediaVideoTrackRenderer(context, mediaCodecSelector, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, drmSessionManager,
                        drmConfiguration == null || drmConfiguration.playClearSamplesWithoutKeys, eventHandler, listener, 50);
            }
        }
    }
}
