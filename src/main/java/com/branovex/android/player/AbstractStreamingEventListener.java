/*
 * Gives every StreamingEventListener callback an empty body, so a subclass overrides only the load
 * or discard events it cares about and inherits no-ops for the rest.
 */
package com.branovex.android.player;

import com.branovex.android.player.exceptions.DownloadException;

import mivevan.aed;
import mivevan.qc;

/**
 * A convenience abstract class to implement only the methods you are interested in
 */
public abstract class AbstractStreamingEventListener implements StreamingEventListener {
	@Override
	public void onLoadCanceled(aed dataSpec, int dataType, int trackType, int trackSelectionReason, qc trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int mediaPeriodIndex, int trackGroupIndex) {

	}

	@Override
	public void onLoadCompleted(aed dataSpec, int dataType, int trackType, int trackSelectionReason, qc trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int mediaPeriodIndex, int trackGroupIndex) {

	}

	/**
	 * The DownloadException passed in is dropped unless a subclass overrides this method; nothing
	 * else in this class reports the load error.
	 */
	@Override
	public void onLoadError(aed dataSpec, int dataType, int trackType, int trackSelectionReason, qc trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int mediaPeriodIndex, int trackGroupIndex, DownloadException ex) {

	}

	/**
	 * Unlike the completed, canceled and error callbacks, the start callback has no elapsed time,
	 * load duration or byte count, since the load has not run yet.
	 */
	@Override
	public void onLoadStarted(aed dataSpec, int dataType, int trackType, int trackSelectionReason, qc trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, int mediaPeriodIndex, int trackGroupIndex) {

	}

	@Override
	public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

	}
}
