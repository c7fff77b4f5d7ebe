// Stand-in for the media engine's MediaSourceEventListener (obfuscated name yf).
package mivevan;

import java.io.IOException;

/** The load event callbacks, with LoadEventInfo (b) and MediaLoadData (c), which keep the values they are given. */
public interface yf {
    void onMediaPeriodCreated(int windowIndex, ye.a mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, ye.a mediaPeriodId);

    void onLoadStarted(int windowIndex, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData);

    void onLoadCompleted(int windowIndex, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData);

    void onLoadCanceled(int windowIndex, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData);

    void onLoadError(int windowIndex, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData, IOException error,
                     boolean wasCanceled);

    void onReadingStarted(int windowIndex, ye.a mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, ye.a mediaPeriodId, yf.c mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, ye.a mediaPeriodId, yf.c mediaLoadData);

    /** LoadEventInfo */
    class b {
        /** dataSpec */
        public final aed a;
        /** bytesLoaded */
        public final long c;
        /** elapsedRealtimeMs */
        public final long a_6;
        /** loadDurationMs */
        public final long b;
        /** the fork's chunk index */
        public final int a_7;
        /** the fork's retry count */
        public final int b_3;

        public b(aed dataSpec, long bytesLoaded, long elapsedRealtimeMs, long loadDurationMs, int chunkIndex,
                 int retryCount) {
            this.a = dataSpec;
            this.c = bytesLoaded;
            this.a_6 = elapsedRealtimeMs;
            this.b = loadDurationMs;
            this.a_7 = chunkIndex;
            this.b_3 = retryCount;
        }
    }

    /** MediaLoadData */
    class c {
        /** dataType */
        public final int a;
        /** trackType */
        public final int b;
        /** trackSelectionReason */
        public final int c;
        /** trackFormat */
        public final qc a_4;
        /** mediaStartTimeMs */
        public final long a_6;
        /** mediaEndTimeMs */
        public final long b_3;

        /**
         * The engine's MediaLoadData also keeps trackSelectionData, which this stub drops.
         */
        public c(int dataType, int trackType, qc trackFormat, int trackSelectionReason, long mediaStartTimeMs,
                 long mediaEndTimeMs) {
            this.a = dataType;
            this.b = trackType;
            this.a_4 = trackFormat;
            this.c = trackSelectionReason;
            this.a_6 = mediaStartTimeMs;
            this.b_3 = mediaEndTimeMs;
        }
    }
}
