package com.branovex.android.player;

import mivevan.MediaSource;

/**
 * Lets the app pick a different source after a load error or when the player restarts.
 */
public interface SourceSelector {

    enum SwitchType {
        Auto,
        Restart,
    }

    /**
     * Holds a manifest URL and the way the player should switch to it.
     */
    public static class SourceData {

        public final SwitchType switchType;
        public final String manifestUrl;

        /**
         * Uses the Auto switch type when none is given.
         */
        public SourceData(final String manifestUrl) {
            this(SwitchType.Auto, manifestUrl);
        }

        public SourceData(final SwitchType switchType, final String manifestUrl) {
            this.switchType = switchType;
            this.manifestUrl = manifestUrl;
        }

        /**
         * Only Restart maps to an explicit restart switch. Auto falls back to the converted type's
         * default.
         */
        public MediaSource.b.a convert() {
            if(switchType == SwitchType.Restart) {
                return new MediaSource.b.a(MediaSource.b.b_2.Restart, manifestUrl);
            } else {
                return new MediaSource.b.a(manifestUrl);
            }
        }
    }

    /**
     * This method will be called when a source load failed.
     * @param failedUrl The manifest Url that failed to load.
     * @param exception The exception that lead to the error
     * @return The new source that should be tried or null if source selector does not have a
     * predefined set of sources to switch to
     */
    public SourceData onError(final String failedUrl, final Exception exception);


    /**
     * This method will be called whenever the {@link PlayerController} was instructed to restart.
     * @param manifestUrl The manifest Url that was used in the previous player engine.
     * @param playerConfig The current player config
     */
    public PlayerConfig onRestart(final String manifestUrl, final PlayerConfig playerConfig);
}
