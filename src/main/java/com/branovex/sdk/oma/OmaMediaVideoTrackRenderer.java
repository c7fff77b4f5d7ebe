/*
 * Subclasses the engine's video renderer only to plug in the OMA session manager, passing the
 * remaining arguments through.
 */
package com.branovex.sdk.oma;

import android.content.Context;
import android.os.Handler;

import com.branovex.android.player.VideoTrackListener;

import mivevan.afz;
import mivevan.wa;

/**
 * The engine's MediaCodec video renderer with the OMA session manager. Video is scaled to fit, the
 * engine's default and the only mode the plugin asks for.
 */
class OmaMediaVideoTrackRenderer extends afz {

    OmaMediaVideoTrackRenderer(Context context, wa mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
                               OmaDrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                               Handler eventHandler, VideoTrackListener eventListener, int maxDroppedFrameCountToNotify) {
        // The context, joining time, event listener and dropped-frame threshold are handed on
        // unchanged.
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys,
                eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }
}
