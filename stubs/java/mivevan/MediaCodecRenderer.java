// Stand-in for the media engine's MediaCodecRenderer under its readable name: an alias of vz.
package mivevan;

import android.os.Handler;

public abstract class MediaCodecRenderer extends vz {
    public MediaCodecRenderer(int trackType, wa mediaCodecSelector, sb<se> drmSessionManager,
                              boolean playClearSamplesWithoutKeys, Handler eventHandler) {
        super(trackType, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler);
    }

    /** DecoderInitializationException under its readable name: an alias of vz.a. */
    public static class DecoderInitializationException extends vz.a {
        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                                              boolean secureDecoderRequired, String decoderName,
                                              String diagnosticInfo) {
            super(message, cause, mimeType, secureDecoderRequired, decoderName, diagnosticInfo);
        }
    }
}
