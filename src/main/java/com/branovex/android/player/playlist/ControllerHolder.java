/*
 * Wraps one PlayerController for a playlist item and moves it through four states. create builds
 * the controller, load opens a config, release closes it and destroy frees it, with each step
 * acting only from the state before it and notifying the playlist listener. When loading, it
 * copies settings chosen by itemChangeFlags from a source controller and stores the source's video
 * quality, audio track and subtitle track, which its player listener reapplies on the next player
 * model change. swap exchanges all per-item state between two holders while each keeps its own
 * player listener.
 */
package com.branovex.android.player.playlist;

import android.content.Context;
import android.os.Handler;

import com.branovex.android.player.AbrConfiguration;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;

class ControllerHolder {
    /**
     * Transitions are DESTROYED to CREATED in create, CREATED or RELEASED to LOADED in load,
     * LOADED to RELEASED in release, and RELEASED to DESTROYED in destroy.
     */
    static final int STATE_CREATED   = 1;
    static final int STATE_DESTROYED = 0;
    static final int STATE_LOADED    = 2;
    static final int STATE_RELEASED  = 3;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this holder, and that thread must have a looper.
     */
    private final Handler                   callbackHandler = new Handler();
    private final Context                   context;
    private final MultiControllerPlaylist.PlaylistListener listener;
    private PlayerListener                  playerListener = new AbstractPlayerListener() {
        @Override
        public void onError(BranovexPlayerException error) {
            controllerError(error);
        }

        @Override
        public void onPlayerModelChanged() {
            super.onPlayerModelChanged();

            // Picks the quality whose bitrate is closest to the stored one: with a previous
            // 1000000 and options 800000 and 1500000 the differences are 200000 and 500000, so
            // 800000 wins. On a tie, the strict less-than keeps the earlier option in list order.
            if (previousVideoQuality != null) {
                long bitrateDiff = Long.MAX_VALUE;
                VideoTrackQuality newQuality = null;
                for (VideoTrackQuality vq : controller.getVideoQualities()) {
                    long newDiff = Math.abs(vq.getBitrate() - previousVideoQuality.getBitrate());
                    if (newDiff < bitrateDiff) {
                        bitrateDiff = newDiff;
                        newQuality = vq;
                    }
                }
                if (newQuality != null) {
                    controller.setVideoQuality(newQuality);
                }
                // If no quality was found just use default
                previousVideoQuality = null;
            }
            if (previousAudioTrack != null) {
                // Audio and subtitle tracks are matched only by language, taking the first equal
                // one. A stored track with a null language is dropped without a search.
                if (previousAudioTrack.getLanguage() != null) {
                    for (AudioTrack at : controller.getAudioTracks()) {
                        if (previousAudioTrack.getLanguage().equals(at.getLanguage())) {
                            controller.setAudioTrack(at);
                            break;
                        }
                    }
                }
                // If no audio track was found just use default
                previousAudioTrack = null;
            }
            if (previousSubtitleTrack != null) {
                if (previousSubtitleTrack.getLanguage() != null) {
                    for (SubtitleTrack st : controller.getSubtitleTracks()) {
                        if (previousSubtitleTrack.getLanguage().equals(st.getLanguage())) {
                            controller.setSubtitleTrack(st);
                            break;
                        }
                    }
                }
                // If no subtitle track was found just use default
                previousSubtitleTrack = null;
            }
        }
    };
    /**
     * Package-private so ControllerPool can read it. It holds the config passed to load, not the
     * built or listener-modified one, because the pool finds holders by reference equality with
     * the playlist's configs.
     */
    PlayerConfig                            loadedConfig;
    /**
     * Bitmask of MultiControllerPlaylist KEEP_* bits that load reads to decide which settings to
     * carry over from the source controller.
     */
    int itemChangeFlags;
    private PlayerController                controller;
    private VideoTrackQuality previousVideoQuality;
    private int                             state;
    private AudioTrack previousAudioTrack;
    private SubtitleTrack previousSubtitleTrack;
    private final boolean playBackground;

    ControllerHolder(Context context, MultiControllerPlaylist.PlaylistListener listener, boolean playBackground) {
        this.context = context;
        this.listener = listener;
        controller = null;
        loadedConfig = null;
        previousVideoQuality = null;
        previousAudioTrack = null;
        previousSubtitleTrack = null;
        this.playBackground = playBackground;
        state = STATE_DESTROYED;
    }

    private void controllerError(final BranovexPlayerException error) {
        if (listener != null) {
            // The runnable reads controller and loadedConfig when it runs, not when the error
            // arrived, so a release or swap in between changes what the listener receives.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onControllerError(controller, error, loadedConfig);
                }
            });
        }
    }

    void create() {
        // Only a destroyed holder builds a new controller; in any other state create does nothing.
        if (state == STATE_DESTROYED) {
            controller = createController();
            state = STATE_CREATED;
            loadedConfig = null;
            if (listener != null) {
                listener.onControllerCreate(controller);
            }
        }
    }

    protected PlayerController createController() {
        return new PlayerController(context);
    }

    void destroy() {
        // Releasing first moves a loaded holder to STATE_RELEASED so the single check below covers
        // it, while a holder in STATE_CREATED is left unchanged.
        release();

        if (state == STATE_RELEASED) {
            if (listener != null) {
                listener.onControllerDestroy(controller);
            }
            controller.destroy();
            state = STATE_DESTROYED;
            controller = null;
        }
    }

    /**
     * @return the controller or NULL if not created yet or destroyed
     */
    PlayerController get() {
        return controller;
    }

    int getState() {
        return state;
    }

    void load(PlayerConfig config, PlayerController sourceController) {
        if (state == STATE_CREATED || state == STATE_RELEASED) {
            // Copy the settings selected by the item change flags from the source controller
            loadedConfig = config;
            PlayerConfig.Builder newConfigBuilder = new PlayerConfig.Builder(config);
            if (sourceController != null) {
                // Without background play the new item opens paused; with it the item plays but
                // muted.
                if (!playBackground) {
                    newConfigBuilder.autoPlay(false);
                } else {
                    newConfigBuilder.volume(0f);
                }
                // Keep the manually selected video quality
                if ((itemChangeFlags & MultiControllerPlaylist.KEEP_VIDEO_QUALITY) == MultiControllerPlaylist.KEEP_VIDEO_QUALITY &&
                    sourceController.getVideoQualityMode() == -2) {
                    previousVideoQuality = sourceController.getVideoQuality();
                }
                // Keep the audio track
                if ((itemChangeFlags & MultiControllerPlaylist.KEEP_AUDIO_TRACK) == MultiControllerPlaylist.KEEP_AUDIO_TRACK) {
                    previousAudioTrack = sourceController.getAudioTrack();
                }
                // Keep the subtitle track
                if ((itemChangeFlags & MultiControllerPlaylist.KEEP_SUBTITLE_TRACK) == MultiControllerPlaylist.KEEP_SUBTITLE_TRACK) {
                    previousSubtitleTrack = sourceController.getSubtitleTrack();
                }
                // Start from the current bitrate estimate
                if ((itemChangeFlags & MultiControllerPlaylist.KEEP_BANDWIDTH_ESTIMATE) == MultiControllerPlaylist.KEEP_BANDWIDTH_ESTIMATE) {
                    long estBitrate = sourceController.getBitrateEstimate();
                    // A zero or negative estimate is ignored. Otherwise it caps the initial
                    // bitrate, extending the config's own ABR settings when present rather than
                    // replacing them.
                    if (estBitrate > 0) {
                        newConfigBuilder.abrConfiguration(
                                (config.abrConfiguration == null ?
                                        new AbrConfiguration.Builder() :
                                        new AbrConfiguration.Builder(config.abrConfiguration))
                                        .maxInitialBitrate(estBitrate)
                                        .get()
                        );
                    }
                }
                // Keep the trickplay settings
                if ((itemChangeFlags & MultiControllerPlaylist.KEEP_TRICKPLAY_CONFIG) == MultiControllerPlaylist.KEEP_TRICKPLAY_CONFIG) {
                    newConfigBuilder.enableTrickplayMode(sourceController.isTrickplayMode());
                    newConfigBuilder.trickplayConfiguration(sourceController.getTrickplayConfiguration());
                }
            }
            PlayerConfig newConfig = newConfigBuilder.get();
            if (listener != null) {
                PlayerConfig sourceConfig = newConfig;
                // Provide a chance to override the new config
                newConfig = listener.onControllerLoad(newConfig, controller);
                if (newConfig == null) {
                    // Keep our config if the listener returned none
                    newConfig = sourceConfig;
                }
            }
            // Attached before open so that model-change and error callbacks raised while opening
            // reach this holder.
            controller.addPlayerListener(playerListener);
            controller.open(newConfig);
            state = STATE_LOADED;
        }
    }

    void release() {
        // Only a loaded holder is released. The playlist listener is told before the controller
        // closes, and the player listener is removed so later callbacks no longer reach this
        // holder.
        if (state == STATE_LOADED) {
            if (listener != null) {
                listener.onControllerRelease(controller);
            }
            loadedConfig = null;
            controller.removePlayerListener(playerListener);
            controller.release();
            state = STATE_RELEASED;
        }
    }

    void set(PlayerController controller, int state) {
        // Destroys whatever this holder owned first, then adopts the given controller and state as
        // they are, without the create callback or attaching the player listener.
        this.destroy();
        this.controller = controller;
        this.state = state;
    }

    void setItemChangeFlags(int itemChangeFlags) {
        this.itemChangeFlags = itemChangeFlags;
    }

    void swap(ControllerHolder controllerToSet) {
        // Both player listeners are detached before the exchange because each listener reads the
        // fields of the holder that created it, not of the controller it is attached to.
        if (controller != null) {
            controller.removePlayerListener(playerListener);
        }
        if (controllerToSet.controller != null) {
            controllerToSet.controller.removePlayerListener(controllerToSet.playerListener);
        }
        PlayerController tmpController = controller;
        controller = controllerToSet.controller;
        controllerToSet.controller = tmpController;

        int tmpState = state;
        state = controllerToSet.state;
        controllerToSet.state = tmpState;

        PlayerConfig tmpConfig = loadedConfig;
        loadedConfig = controllerToSet.loadedConfig;
        controllerToSet.loadedConfig = tmpConfig;

        VideoTrackQuality tmpVq =  this.previousVideoQuality;
        previousVideoQuality = controllerToSet.previousVideoQuality;
        controllerToSet.previousVideoQuality = tmpVq;


        AudioTrack tmpAt =  this.previousAudioTrack;
        previousAudioTrack = controllerToSet.previousAudioTrack;
        controllerToSet.previousAudioTrack = tmpAt;

        SubtitleTrack tmpSt =  this.previousSubtitleTrack;
        previousSubtitleTrack = controllerToSet.previousSubtitleTrack;
        controllerToSet.previousSubtitleTrack = tmpSt;

        int tmpF = this.itemChangeFlags;
        itemChangeFlags = controllerToSet.itemChangeFlags;
        controllerToSet.itemChangeFlags = tmpF;

        // Reattaching only in STATE_LOADED mirrors load and release, so after the swap each loaded
        // controller reports to the holder that now owns it and its stored selections.
        if (state == STATE_LOADED) {
            controller.addPlayerListener(playerListener);
        }
        if (controllerToSet.state == STATE_LOADED) {
            controllerToSet.controller.addPlayerListener(controllerToSet.playerListener);
        }
    }

}
