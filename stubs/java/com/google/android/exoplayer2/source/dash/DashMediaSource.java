// Stand-in for the media engine's DashMediaSource: loads no manifest.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import mivevan.BaseMediaSource;
import mivevan.aah;
import mivevan.aea;
import mivevan.aem;
import mivevan.ye;
import mivevan.zs;
import mivevan.zx;

/** Keeps its URI and the settings its factory was given. */
public final class DashMediaSource extends BaseMediaSource {
    private final Uri manifestUri;
    private final Factory settings;

    private DashMediaSource(Uri manifestUri, Factory settings) {
        this.manifestUri = manifestUri;
        this.settings = settings;
    }

    public static final class Factory {
        private final zs.a chunkSourceFactory;
        private final aea.a manifestDataSourceFactory;
        private final boolean snapToSegmentStart;
        private final long timesyncSafetyMs;
        private aem segmentsRetryCounter;
        private aem manifestRetryCounter;
        private ye.b sourceErrorHandler;
        private long liveEdgeLatency;
        private zx manifestParser;
        private aah utcTimingElement;
        private boolean forceUtcTimingElement;
        private boolean clipPeriods;
        private boolean everyVideoFrameIsSyncFrameWorkaround;
        private long startPositionUs;

        public Factory(zs.a chunkSourceFactory, aea.a manifestDataSourceFactory, boolean snapToSegmentStart,
                       long timesyncSafetyMs) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
            this.snapToSegmentStart = snapToSegmentStart;
            this.timesyncSafetyMs = timesyncSafetyMs;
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

        /** setSourceErrorHandler */
        public Factory a(ye.b sourceErrorHandler) {
            this.sourceErrorHandler = sourceErrorHandler;
            return this;
        }

        /** setLiveEdgeLatency */
        public Factory b(long liveEdgeLatency) {
            this.liveEdgeLatency = liveEdgeLatency;
            return this;
        }

        /** setManifestParser */
        public Factory a(zx manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        /** setUtcTimingElement */
        public Factory a(aah utcTimingElement, boolean force) {
            this.utcTimingElement = utcTimingElement;
            this.forceUtcTimingElement = force;
            return this;
        }

        /** setClipPeriods */
        public Factory b(boolean clipPeriods) {
            this.clipPeriods = clipPeriods;
            return this;
        }

        /** setEveryVideoFrameIsSyncFrameWorkaround */
        public Factory a(boolean enabled) {
            this.everyVideoFrameIsSyncFrameWorkaround = enabled;
            return this;
        }

        /** setStartPositionUs */
        public Factory a(long startPositionUs) {
            this.startPositionUs = startPositionUs;
            return this;
        }

        /**
         * Setters still work after this call, unlike ExoPlayer's factory, which then throws
         * IllegalStateException; the source keeps a reference to this factory rather than a copy
         * of its values, so any later setter call changes what an already created source holds.
         */
        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, this);
        }
    }
}
