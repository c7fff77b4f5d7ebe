package com.branovex.android.player;

import android.view.Surface;

import mivevan.DecoderCounters;
import mivevan.qc;
import mivevan.ru;

/**
 * Video renderer events that the player forwards to app listeners.
 */
public interface VideoRendererListener {
    /**
     * Called when the video decoder has been initialized.
     *
     * @param decoderName         The decoder that will be used.
     * @param initializedTimestampMs      The timestamp when initialization finished.
     * @param initializationDurationMs The time taken to initialize the decoder in milliseconds.
     */
    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                    long initializationDurationMs);

    /**
     * Called when the format of the media being consumed by the renderer changes.
     *
     * @param format The new format.
     */
    void onVideoInputFormatChanged(qc format);
    /**
     * Called when the video renders its first frame.
     *
     * @param surface      The {@link Surface} to which a first frame has been rendered.
     */
    void onRenderedFirstFrame(Surface surface);
    /**
     * Called when a video renderer is enabled.
     *
     * @param counters {@link DecoderCounters} that will be updated by the renderer.
     */
    void onVideoEnabled(ru counters);
    /**
     * Called when a video renderer is disabled.
     *
     * @param counters {@link DecoderCounters} that were updated by the renderer.
     */
    void onVideoDisabled(ru counters);
    /**
     * Called to report the number of frames dropped by the renderer.
     *
     * @param count The number of dropped frames.
     * @param elapsedMs The duration in milliseconds over which the frames were dropped.
     */
    void onDroppedFrames(int count, long elapsedMs);
}
