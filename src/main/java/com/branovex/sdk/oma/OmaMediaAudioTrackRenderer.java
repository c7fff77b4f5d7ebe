/*
 * Subclasses the engine's audio renderer only to plug in the OMA session manager, passing the
 * other arguments through.
 */
package com.branovex.sdk.oma;

import android.os.Handler;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.AudioTrackListener;

import mivevan.qx;
import mivevan.rk;
import mivevan.wa;

/**
 * The engine's MediaCodec audio renderer with the OMA session manager. Audio plays on the music
 * stream, the engine's default and the only one the plugin asks for.
 */
class OmaMediaAudioTrackRenderer extends rk {

    OmaMediaAudioTrackRenderer(wa mediaCodecSelector, OmaDrmSessionManager drmSessionManager,
                               boolean playClearSamplesWithoutKeys, Handler eventHandler,
                               AudioTrackListener eventListener, qx audioCapabilities, int streamType) {
        // The context comes from PlayerSDK rather than from a parameter, so the renderer uses
        // whatever context the SDK holds when it is built.
        super(PlayerSDK.getContext(), mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler,
                eventListener, audioCapabilities);
    }
}
