/*
 * Declares the callbacks for a streaming load that starts, completes, is canceled or fails, plus a
 * callback for upstream media being discarded for a track type over a media time range. Each load
 * callback receives the load's data spec, data type, level, format index, media format, media time
 * range and retry count. The failure callback also carries a DownloadException.
 */
package com.branovex.android.player;

import com.branovex.android.player.exceptions.DownloadException;

import mivevan.aed;
import mivevan.qc;

public interface StreamingEventListener {

    void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs);

    void onLoadError(final aed dataSpec, final int dataType, int level, int formatIndex, final qc mediaFormat, final long mediaStartTimeMs, final long mediaEndTimeMs, final long totalLoadTime, long bytesLoadedMs, final long loadDurationMs, int bytesLoaded, final int currentRetryCount, final DownloadException exception);

    void onLoadCanceled(final aed dataSpec, final int dataType, int level, int formatIndex, final qc mediaFormat, final long mediaStartTimeMs, final long mediaEndTimeMs, final long totalLoadTime, long bytesLoadedMs, final long loadDurationMs, int bytesLoaded, final int currentRetryCount);

    void onLoadCompleted(final aed dataSpec, final int dataType, int level, int formatIndex, final qc mediaFormat, final long mediaStartTimeMs, final long mediaEndTimeMs, final long totalLoadTime, long bytesLoadedMs, final long loadDurationMs, int bytesLoaded, final int currentRetryCount);

    /**
     * A started load reports a content length. It does not get the total load time, load duration
     * and byte counts that the other three load callbacks receive.
     */
    void onLoadStarted(final aed dataSpec, final int dataType, int level, int formatIndex, final qc mediaFormat, final long mediaStartTimeMs, final long mediaEndTimeMs, final int currentRetryCount, final int contentLength);

}
