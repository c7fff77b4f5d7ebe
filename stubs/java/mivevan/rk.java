// Stand-in for the media engine's MediaCodecAudioRenderer (obfuscated name rk): keeps what it is given.
package mivevan;

import android.content.Context;
import android.os.Handler;

public class rk extends vz {
    private final Context context;
    private final ra eventListener;
    private final qx audioCapabilities;

    public rk(Context context, wa mediaCodecSelector, sb<se> drmSessionManager, boolean playClearSamplesWithoutKeys,
              Handler eventHandler, ra eventListener, qx audioCapabilities) {
        super(C.TRACK_TYPE_AUDIO, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler);
        this.context = context;
        this.eventListener = eventListener;
        // Only keeps the capabilities, where the library's renderer builds its audio sink from
        // them.
        this.audioCapabilities = audioCapabilities;
    }
}
