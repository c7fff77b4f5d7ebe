// Stand-in for the media engine's ExtractorMediaSource (exoplayer2.source): loads and extracts nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import mivevan.BaseMediaSource;
import mivevan.aea;
import mivevan.aem;

/** Keeps its URI and the settings its factory was given. */
public final class ExtractorMediaSource extends BaseMediaSource {
    /**
     * Setters still work after this, unlike ExoPlayer, whose factory then throws
     * IllegalStateException.
     */
    private final Uri uri;
    private final Factory settings;

    private ExtractorMediaSource(Uri uri, Factory settings) {
        this.uri = uri;
        this.settings = settings;
    }

    public static final class Factory {
        private final aea.a dataSourceFactory;
        private aem retryCounter;

        public Factory(aea.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** setRetryCounter */
        public Factory a(aem retryCounter) {
            this.retryCounter = retryCounter;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, this);
        }
    }
}
