/*
 * Adapts video renderer events into PlayerListeners calls, with each callback forwarding to the
 * fire method for its event. Crypto failures and decoder initialization failures are wrapped in a
 * BranovexPlayerException with error severity and a video-specific type, then fired as errors.
 * Every other event passes its arguments straight through, except that video size changes leave
 * out the unapplied rotation.
 */
package com.branovex.android.player;

import android.media.MediaCodec;
import android.view.Surface;

import com.branovex.android.player.exceptions.BranovexPlayerException;

import mivevan.DecoderCounters;
import mivevan.Format;
import mivevan.vz;
import mivevan.VideoRendererEventListener;

/**
 * Internal component that will map track events into {@link PlayerListeners} callbacks.
 */
public class VideoTrackListener implements MediaTrackEventListener, VideoRendererEventListener {

    /**
     * Set once in the constructor and used by every callback. No callback checks it for null.
     */
    private final PlayerListeners playerListeners;

    public VideoTrackListener(final PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }

    //////////////////////////////
    // Video Renderer Callback
    //////////////////////////////
    static final String MSG_VIDEO_CRYPTO_ERROR = "Error decrypting video data";

    @Override
    public void onCryptoError(final MediaCodec.CryptoException e) {
        // The detail string joins the exception message and the crypto error code with a space, so
        // message "x" with code 2 gives "x 2". When the message is null, the detail is null and
        // the error code is not reported at all.
        final BranovexPlayerException branovexPlayerException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_VIDEO_DECRYPTION_ERROR, MSG_VIDEO_CRYPTO_ERROR, e, e.getMessage() != null ? e.getMessage() + " " + e.getErrorCode() : null);
        playerListeners.fireError(branovexPlayerException);
    }

    @Override
    public void onDecoderInitializationError(final vz.a exception) {

        // Uses the constructor without a detail string, unlike the crypto error path above.
        final BranovexPlayerException branovexPlayerException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_VIDEO_DECODER_INITIALIZATION, "Error while initializing the video decoder", exception);
        playerListeners.fireError(branovexPlayerException);

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        playerListeners.fireDroppedFrames(count, elapsedMs);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        playerListeners.fireRenderedFirstFrame(surface);
    }

    @Override
    public void onVideoDecoderInitialized(final String decoderName, final long initializedTimestampMs, final long initializationDurationMs) {
        playerListeners.fireVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onVideoDisabled(final DecoderCounters counters) {
        playerListeners.fireVideoDisabled(counters);
    }

    @Override
    public void onVideoEnabled(final DecoderCounters counters) {
        playerListeners.fireVideoEnabled(counters);
    }

    @Override
    public void onVideoInputFormatChanged(final Format format) {
        playerListeners.fireOnVideoInputFormatChanged(format);
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        // The unapplied rotation is not passed on, so listeners receive only the width, the height
        // and the pixel width-to-height ratio.
        playerListeners.fireVideoSizeChanged(width, height, pixelWidthHeightRatio);
    }
}
