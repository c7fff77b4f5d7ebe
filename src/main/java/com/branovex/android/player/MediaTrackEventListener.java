package com.branovex.android.player;

import android.media.MediaCodec;

import mivevan.vz;

/**
 * Listener for non-fatal errors for a given track
 */
public interface MediaTrackEventListener {

    /**
     * Both callbacks deliver the raw exception for a single track.
     */
    @SuppressWarnings("UnusedDeclaration")
    void onCryptoError(MediaCodec.CryptoException e);

    @SuppressWarnings("UnusedDeclaration")
    void onDecoderInitializationError(vz.a e);
}
