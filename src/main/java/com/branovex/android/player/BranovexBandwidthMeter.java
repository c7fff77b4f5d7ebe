/*
 * Measures download throughput for selected segment loads and feeds it as samples to the inherited
 * estimator. keep attaches a streaming event listener to the player controller, and dispose
 * detaches it. That listener records loads with trackType 0 and dataType 1 in a map, and drops
 * them when they complete, are canceled or fail. Transfer callbacks arriving on this object look
 * those entries up by data spec, add up bytes and push a sample whenever the time or byte
 * threshold is crossed, then inform event listeners and the optional progress listener. The map
 * and per-load counters are guarded by this object's monitor, shared by the synchronized transfer
 * callbacks and the listener's synchronized blocks.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.os.Handler;

import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.DefaultBandwidthMeter;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.utils.Disposable;

import mivevan.adx;
import mivevan.aea;
import mivevan.aed;
import mivevan.aeo;
import mivevan.aeq;
import mivevan.aev;
import mivevan.qc;

import java.util.HashMap;
import java.util.Map;

public final class BranovexBandwidthMeter extends DefaultBandwidthMeter implements Disposable, adx, aeo {
    private static final int DEFAULT_THRESHOLD_BYTES = 3 * 1024 * 1024;
    private static final int DEFAULT_THRESHOLD_TIME_MS = 1500;
    private final int bytesThreshold;
    /**
     * Readings of this clock are only subtracted from each other, giving elapsed times that are
     * compared with timeThresholdMs and reported as download durations.
     */
    private final aeq clock;
    private final aev<adx.a> eventDispatcher;
    private final DownloadProgressListener downloadProgressListener;
    private final PlayerController playerController;
    /**
     * Each wrapper is its own key, so a lookup built from a bare data spec returns the stored
     * instance holding the start time and byte counters. Entries are added only in onLoadStarted
     * and removed on completion, cancellation, error or dispose.
     */
    private final Map<DataSpecWrapper, DataSpecWrapper> transferObjects = new HashMap<DataSpecWrapper, DataSpecWrapper>();
    private final int timeThresholdMs;
    /**
     * Time from transfer start to transfer end of the latest tracked load, written in
     * onTransferEnd; zero until one ends.
     */
    private long lastSegmentDownloadMs;

    private BranovexBandwidthMeter(Configuration config, int bytesThreshold, int timeThresholdMs, DownloadProgressListener listener, PlayerController playerController) {
        super(config);
        this.downloadProgressListener = listener;
        this.playerController = playerController;
        this.eventDispatcher = new aev<adx.a>();
        this.bytesThreshold = bytesThreshold;
        this.timeThresholdMs = timeThresholdMs;
        this.clock = aeq.a;
    }

    /**
     * One instance per meter, so keep and dispose add and remove the same listener object.
     */
    private StreamingEventListener streamingEventListener = new AbstractStreamingEventListener() {
        @Override
        public void onLoadStarted(aed dataSpec, final int dataType, final int trackType, int trackSelectionReason, qc formatInfo,
                                  long mediaStartTimeMs, long mediaEndTimeMs, int segmentIndex, int representationIndex) {
            // Only loads with these two codes are measured; for any other load no entry exists, so
            // its transfer callbacks find nothing and return.
            if (trackType == 0 && dataType == 1) {
                DataSpecWrapper dsw = new DataSpecWrapper(dataSpec, dataType, trackType);
                // Both times start at the load-start reading; onTransferStart moves them forward
                // once the network transfer begins.
                dsw.startTimeMs = clock.a();
                dsw.lastSubmissionTimeMs = dsw.startTimeMs;
                // Locks the meter rather than the listener, so the map shares one monitor with the
                // synchronized transfer callbacks.
                synchronized (BranovexBandwidthMeter.this) {
                    transferObjects.put(dsw, dsw);
                }
            }
        }

        @Override
        public void onLoadCanceled(aed dataSpec, final int dataType, final int trackType, int trackSelectionReason, qc formatInfo,
                                   long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int segmentIndex, int representationIndex) {
            synchronized (BranovexBandwidthMeter.this) {
                // A freshly built key is enough for removal because equality rests on URI,
                // position and length; removing an absent key does nothing.
                transferObjects.remove(new DataSpecWrapper(dataSpec, dataType, trackType));
            }
        }

        @Override
        public void onLoadCompleted(aed dataSpec, final int dataType, final int trackType, int trackSelectionReason, qc formatInfo,
                                    long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int segmentIndex, int representationIndex) {
            synchronized (BranovexBandwidthMeter.this) {
                // From here on, transfer callbacks for this spec no longer find an entry and are
                // ignored.
                transferObjects.remove(new DataSpecWrapper(dataSpec, dataType, trackType));
            }
        }

        @Override
        public void onLoadError(aed dataSpec, final int dataType, final int trackType, int trackSelectionReason, qc formatInfo,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int segmentIndex, int representationIndex, DownloadException e) {
            synchronized (BranovexBandwidthMeter.this) {
                // Failed loads are dropped the same way, so any bytes still arriving for them are
                // no longer counted.
                transferObjects.remove(new DataSpecWrapper(dataSpec, dataType, trackType));
            }
        }
    };

    private void notifyEventListeners(final long downloadTimeMs, final long downloadedBytes) {
        // Read once, after the sample has entered the estimator, so every listener receives the
        // same estimate that already includes it.
        final long currentEstimate = getEstimateBps();
        this.eventDispatcher.a(new aev.a<adx.a>() {
            @Override
            public void sendTo(adx.a listener) {
                // The duration is narrowed to int for the listener; byte count and estimate stay
                // long.
                listener.onBandwidthSample((int)downloadTimeMs, downloadedBytes, currentEstimate);
            }
        });
    }

    private void pushSample(long downloadTimeMs, long downloadedBytes, boolean canUpdateEstimate) {
        // The sample enters the estimator before listeners are told. Both callers pass false for
        // canUpdateEstimate.
        push(downloadedBytes, downloadTimeMs, canUpdateEstimate);
        notifyEventListeners(downloadTimeMs, downloadedBytes);
    }

    @Override
    public void addEventListener(Handler eventHandler, adx.a eventListener) {
        this.eventDispatcher.a(eventHandler, eventListener);
    }

    @Override
    public void dispose() {
        // Without a controller nothing was registered and nothing tracked, so there is nothing to
        // undo.
        if (playerController != null) {
            playerController.removeStreamingEventListener(streamingEventListener);
            transferObjects.clear();
        }
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return getEstimateBps();
    }

    /**
     * Not synchronized; returns whatever onTransferEnd last stored.
     */
    public long getLastSegmentDownloadMs() {
        return lastSegmentDownloadMs;
    }

    @Override
    public aeo getTransferListener() {
        return this;
    }

    @Override
    public void keep() {
        // Must run before loads start for them to be tracked; a load started earlier never gets an
        // entry and is never measured.
        if (playerController != null) {
            playerController.addStreamingEventListener(streamingEventListener);
        }
    }

    @Override
    public synchronized void onBytesTransferred(aea source, aed dataSpec, boolean isNetwork, int bytesTransferred) {
        if (isNetwork) {
            // The lookup key carries type and track id -1, which equality ignores, so it matches
            // the entry made in onLoadStarted.
            DataSpecWrapper dsw = transferObjects.get(new DataSpecWrapper(dataSpec));
            if (dsw != null) {
                // transferedBytes is the running total used for progress; sampleBytes counts only
                // bytes since the last pushed sample.
                dsw.transferedBytes += bytesTransferred;
                dsw.sampleBytes += bytesTransferred;
                long now = clock.a();
                long duration = (now - dsw.lastSubmissionTimeMs);
                // With the builder defaults of 1500 ms and 3 MiB (3145728 bytes): 1 MiB arriving
                // 1600 ms after the last submission pushes a sample of 1600 ms and 1048576 bytes,
                // while 3 MiB within 400 ms pushes 400 ms and 3145728 bytes. Either way the sample
                // count restarts at zero and the window restarts at now.
                if (duration >= timeThresholdMs || dsw.sampleBytes >= bytesThreshold) {
                    pushSample(duration, dsw.sampleBytes, false);
                    dsw.sampleBytes = 0;
                    dsw.lastSubmissionTimeMs = now;

                    if (downloadProgressListener != null) {
                        // Progress is measured from transfer start, not from the last sample, and
                        // carries the wrapper's length as the content length.
                        long downloadDuration = now - dsw.startTimeMs;
                        downloadProgressListener.onDownloadProgress(downloadDuration, dsw.transferedBytes, dsw.length);
                    }
                }
            }
        }
    }

    @Override
    public void onTransferInitializing(aea dataSource, aed dataSpec, boolean isNetwork) {
    }

    @Override
    public synchronized void onTransferEnd(aea source, aed dataSpec, boolean isNetwork) {
        if (isNetwork) {
            DataSpecWrapper dsw = transferObjects.get(new DataSpecWrapper(dataSpec));
            if (dsw != null) {
                long now = clock.a();
                long duration = (now - dsw.lastSubmissionTimeMs);
                // Leftover bytes are flushed only when time has passed and bytes are pending, so
                // no zero-length sample is pushed; the entry stays until the load-finished
                // callbacks remove it.
                if (duration > 0) {
                    if (dsw.sampleBytes > 0) {
                        pushSample(duration, dsw.sampleBytes, false);
                    }
                }

                // Measured from the latest transfer start, so time before bytes began to flow is
                // left out.
                this.lastSegmentDownloadMs = now - dsw.startTimeMs;
            }
        }
    }

    @Override
    public synchronized void onTransferStart(aea source, aed dataSpec, boolean isNetwork) {
        if (isNetwork) {
            DataSpecWrapper dsw = transferObjects.get(new DataSpecWrapper(dataSpec));
            if (dsw != null) {
                // Restarting both times here makes the first sample and the total duration count
                // only from when the transfer began.
                dsw.startTimeMs = clock.a();
                dsw.lastSubmissionTimeMs = dsw.startTimeMs;
            }
        }
    }

    @Override
    public void removeEventListener(adx.a eventListener) {
        this.eventDispatcher.a(eventListener);
    }

    static interface DownloadProgressListener {
        void onDownloadProgress(long durationMs, long downloadedBytes, long contentLength);
    }

    /**
     * Key and per-load state in one object: URI, position and length identify a load, while the
     * mutable fields hold its timing and byte totals.
     */
    static class DataSpecWrapper {
        private final Uri uri;
        private final int type;
        private final int trackId;
        private final long position;
        private final long length;
        private long transferedBytes;
        private long sampleBytes;
        private long lastSubmissionTimeMs;
        private long startTimeMs;

        /**
         * Used by the streaming listener, which knows the data type and track type of the load.
         */
        DataSpecWrapper(aed dataSpec, int type, int trackId) {
            this.uri = dataSpec.a;
            this.position = dataSpec.b_3;
            this.length = dataSpec.c;
            this.type = type;
            this.trackId = trackId;
        }

        /**
         * Used by transfer callbacks, which receive only a data spec; type and track id are set to
         * -1.
         */
        DataSpecWrapper(aed dataSpec) {
            this.uri = dataSpec.a;
            this.position = dataSpec.b_3;
            this.length = dataSpec.c;
            this.type = -1;
            this.trackId = -1;
        }

        // Type and track id are left out so that transfer callbacks, which only know the data spec, find the entry.
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataSpecWrapper that = (DataSpecWrapper) o;

            return position == that.position && length == that.length && uri.equals(that.uri);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields equals compares; the long fields are cast to int,
            // keeping their low 32 bits, so equal wrappers still get equal hashes.
            int result = 17;
            result = 31 * result + uri.hashCode();
            result = 31 * result + (int) position;
            result = 31 * result + (int) length;
            return result;
        }
    }

    /**
     * Estimator settings travel to the superclass as strings inside a Configuration, while
     * thresholds, progress listener and controller go straight to the constructor.
     */
    public static final class Builder {
        private static final long DEFAULT_MIN_SAMPLED_BYTES = 256 * 1024L;
        private static final long DEFAULT_BITRATE_ESTIMATE = 500000L;
        private static final float DEFAULT_ESTIMATE_FRACTION = 1F;
        private static final float DEFAULT_ALPHA = 0.4F;
        private static final float DEFAULT_PERCENTILE = 0.5F;
        private static final int DEFAULT_PERCENTILE_WEIGHT = 2000;

        private DownloadProgressListener downloadProgressListener;
        private PlayerController playerController;
        private int bytesThreshold = 3 * 1024 * 1024;
        private int timeThresholdMs = 1500;
        private int percentileWeight = 2000;
        private float percentile = 0.5F;
        private float alpha = 0.4F;
        private long minSampledBytes = 256 * 1024L;
        private long defaultBitrateEstimate = 500000L;
        private float estimateFraction = 1F;

        /**
         * Each call builds a new meter from the current settings. Unchanged defaults give
         * percentileWeight 2000, percentile 0.5, alpha 0.4, minSampledBytes 262144,
         * defaultBitrateEstimate 500000 and estimateFraction 1, stored as strings such as "0.5".
         * Without setPlayerController, keep and dispose do nothing and no load is ever measured.
         */
        public BranovexBandwidthMeter build() {
            Configuration config = new Configuration();
            config.put("percentileWeight", String.valueOf(percentileWeight));
            config.put("percentile", String.valueOf(percentile));
            config.put("alpha", String.valueOf(alpha));
            config.put("minSampledBytes", String.valueOf(minSampledBytes));
            config.put("defaultBitrateEstimate", String.valueOf(defaultBitrateEstimate));
            config.put("estimateFraction", String.valueOf(estimateFraction));

            return new BranovexBandwidthMeter(config, bytesThreshold, timeThresholdMs, downloadProgressListener, playerController);
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setBytesThreshold(int bytesThreshold) {
            this.bytesThreshold = bytesThreshold;
            return this;
        }

        public Builder setDefaultBitrateEstimate(long defaultBitrateEstimate) {
            this.defaultBitrateEstimate = defaultBitrateEstimate;
            return this;
        }

        public Builder setDownloadProgressListener(DownloadProgressListener listener) {
            this.downloadProgressListener = listener;
            return this;
        }

        public Builder setEstimateFraction(float estimateFraction) {
            this.estimateFraction = estimateFraction;
            return this;
        }

        public Builder setMinSampledBytes(long minSampledBytes) {
            this.minSampledBytes = minSampledBytes;
            return this;
        }

        public Builder setPercentile(float percentile) {
            this.percentile = percentile;
            return this;
        }

        public Builder setPercentileWeight(int percentileWeight) {
            this.percentileWeight = percentileWeight;
            return this;
        }

        public Builder setPlayerController(PlayerController playerController) {
            this.playerController = playerController;
            return this;
        }

        public Builder setTimeThresholdMs(int timeThresholdMs) {
            this.timeThresholdMs = timeThresholdMs;
            return this;
        }
    }
}
