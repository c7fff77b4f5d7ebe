// Stand-in for the media engine's SsMediaSource: loads no manifest.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import mivevan.BaseMediaSource;
import mivevan.DefaultSsChunkSource;
import mivevan.MediaSource;
import mivevan.aea;
import mivevan.aem;

/** Keeps its URI and the settings its factory was given. */
public final class SsMediaSource extends BaseMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final Factory settings;

    private SsMediaSource(Uri manifestUri, Factory settings) {
        this.manifestUri = manifestUri;
        this.settings = settings;
    }

    public static final class Factory {
        private final DefaultSsChunkSource.Factory chunkSourceFactory;
        private final aea.a manifestDataSourceFactory;
        private aem segmentsRetryCounter;
        private aem manifestRetryCounter;
        private long liveEdgeLatency;
        private long startPositionUs;

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, aea.a manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /** setSegmentsRetryCounter */
        public Factory a(aem retryCounter) {
            this.segmentsRetryCounter = retryCounter;
            return this;
        }

        /** setManifestRetryCounter */
        public Factory b(aem retryCounter) {
            this.manifestRetryCounter = retryCounter;
            return this;
        }

        /** setLiveEdgeLatency */
        public Factory a(long liveEdgeLatency) {
            this.liveEdgeLatency = liveEdgeLatency;
            return this;
        }

        /** setStartPositionUs */
        public Factory b(long startPositionUs) {
            this.startPositionUs = startPositionUs;
            return this;
        }

        /**
         * Setters still work after this, unlike ExoPlayer's factory, which then throws
         * IllegalStateException; the source keeps this factory itself, so later setter calls reach
         * it.
         */
        public SsMediaSource createMediaSource(Uri manifestUri) {
            return new SsMediaSource(manifestUri, this);
        }
    }
}
