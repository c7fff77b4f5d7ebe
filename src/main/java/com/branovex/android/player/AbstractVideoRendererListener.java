package com.branovex.android.player;

import android.view.Surface;

import mivevan.qc;
import mivevan.ru;

/**
 * Abstract implementation of VideoRendererListener which allows the callee to only override the methods interested in.
 */
public abstract class AbstractVideoRendererListener implements VideoRendererListener {
	/**
	 * Each callback is an empty default that subclasses may override.
	 */
	@Override
	public void onVideoEnabled(ru counters) {

	}

	@Override
	public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

	}

	@Override
	public void onVideoInputFormatChanged(qc format) {

	}

	@Override
	public void onDroppedFrames(int count, long elapsedMs) {

	}

	@Override
	public void onVideoDisabled(ru counters) {

	}

	@Override
	public void onRenderedFirstFrame(Surface surface) {

	}
}
