// Stand-in for the media engine's HlsMediaSource (exoplayer2.source.hls): loads no playlist.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import mivevan.BaseMediaSource;
import mivevan.aea;
import mivevan.aem;

/** Keeps its URI and the settings its factory was given. */
public final class HlsMediaSource extends BaseMediaSource {
    private final Uri playlistUri;
    private final Factory settings;

    private HlsMediaSource(Uri playlistUri, Factory settings) {
        this.playlistUri = playlistUri;
        this.settings = settings;
    }

    public static final class Factory {
        private final aea.a segmentDataSourceFactory;
        private final aea.a playlistDataSourceFactory;
        private aem segmentsRetryCounter;
        private aem playlistRetryCounter;

        public Factory(aea.a segmentDataSourceFactory, aea.a playlistDataSourceFactory) {
            this.segmentDataSourceFactory = segmentDataSourceFactory;
            this.playlistDataSourceFactory = playlistDataSourceFactory;
        }

        /** setSegmentsRetryCounter */
        public Factory a(aem retryCounter) {
            this.segmentsRetryCounter = retryCounter;
            return this;
        }

        /** setPlaylistRetryCounter */
        public Factory b(aem retryCounter) {
            this.playlistRetryCounter = retryCounter;
            return this;
        }

        /**
         * Setters still work after this, unlike ExoPlayer's factory, which then throws
         * IllegalStateException; the source keeps this factory itself.
         */
        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, this);
        }
    }
}
