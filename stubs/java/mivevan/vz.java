// Stand-in for the media engine's MediaCodecRenderer (obfuscated name vz): feeds no codec.
package mivevan;

import android.os.Handler;

/** Keeps what it is given and answers format support from its codec selector; it configures and feeds no codec. */
public abstract class vz extends pt {
    private final wa mediaCodecSelector;
    private final sb<se> drmSessionManager;
    private final boolean playClearSamplesWithoutKeys;
    private final Handler eventHandler;

    public vz(int trackType, wa mediaCodecSelector, sb<se> drmSessionManager, boolean playClearSamplesWithoutKeys,
              Handler eventHandler) {
        super(trackType);
        this.mediaCodecSelector = mediaCodecSelector;
        this.drmSessionManager = drmSessionManager;
        this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
        this.eventHandler = eventHandler;
    }

    /** FORMAT_HANDLED when the selector has a decoder for the format, else why not. */
    @Override
    public int supportsFormat(qc format) throws pw {
        if (afc.a(format.e) != getTrackType()) {
            return RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
        }
        try {
            boolean requiresSecureDecoder = format.a_7 != null;
            return mediaCodecSelector.getDecoderInfos(format.e, format.c_2, requiresSecureDecoder, false).isEmpty()
                    ? RendererCapabilities.FORMAT_UNSUPPORTED_SUBTYPE : RendererCapabilities.FORMAT_HANDLED;
        } catch (MediaCodecUtil.DecoderQueryException e) {
            throw new pw(ExoPlaybackException.TYPE_RENDERER, e);
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Nothing to render: the stand-in feeds no codec.
    }

    @Override
    public boolean isEnded() {
        // Always false, as is isReady below, where the library's renderer ends after its output
        // end of stream and reports ready while it can render.
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /** DecoderInitializationException */
    public static class a extends Exception {
    }
}
