// Stand-in for the media engine's MediaCodecVideoRenderer (obfuscated name afz): renders nothing.
package mivevan;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

/** Keeps what it is given; its codec hooks build their plain results from the formats they are given. */
public class afz extends vz {
    /** canKeepCodec: the codec cannot be kept. */
    protected static final int KEEP_CODEC_RESULT_NO = 0;

    private final Context context;
    private final long allowedJoiningTimeMs;
    private final agc eventListener;
    private final int maxDroppedFramesToNotify;

    public afz(Context context, wa mediaCodecSelector, long allowedJoiningTimeMs, sb<se> drmSessionManager,
               boolean playClearSamplesWithoutKeys, Handler eventHandler, agc eventListener,
               int maxDroppedFramesToNotify) {
        super(C.TRACK_TYPE_VIDEO, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler);
        this.context = context;
        this.allowedJoiningTimeMs = allowedJoiningTimeMs;
        this.eventListener = eventListener;
        this.maxDroppedFramesToNotify = maxDroppedFramesToNotify;
    }

    protected int canKeepCodec(MediaCodec codec, vy codecInfo, qc oldFormat, qc newFormat) {
        return KEEP_CODEC_RESULT_NO;
    }

    /** The largest width, height and input size among the format and the stream's formats. */
    protected afz.a getCodecMaxValues(vy codecInfo, qc format, qc[] streamFormats) {
        int maxWidth = format.e_2;
        int maxHeight = format.f;
        int maxInputSize = format.d_2;
        for (qc streamFormat : streamFormats) {
            maxWidth = Math.max(maxWidth, streamFormat.e_2);
            maxHeight = Math.max(maxHeight, streamFormat.f);
            maxInputSize = Math.max(maxInputSize, streamFormat.d_2);
        }
        return new afz.a(maxWidth, maxHeight, maxInputSize);
    }

    /** A MediaFormat holding the format's and the max values' fields. */
    protected MediaFormat getMediaFormat(qc format, String codecMimeType, afz.a codecMaxValues,
                                         float codecOperatingRate, boolean deviceNeedsAutoFrcWorkaround,
                                         int tunnelingAudioSessionId) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(codecMimeType, format.e_2, format.f);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, codecMaxValues.a);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, codecMaxValues.b);
        if (codecMaxValues.c != Format.NO_VALUE) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, codecMaxValues.c);
        }
        if (codecOperatingRate != Format.NO_VALUE) {
            mediaFormat.setFloat(MediaFormat.KEY_OPERATING_RATE, codecOperatingRate);
        }
        if (tunnelingAudioSessionId != 0) {
            mediaFormat.setFeatureEnabled(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback, true);
            mediaFormat.setInteger(MediaFormat.KEY_AUDIO_SESSION_ID, tunnelingAudioSessionId);
        }
        return mediaFormat;
    }

    /** The stand-in uses no dummy surface. */
    protected boolean shouldUseDummySurface(vy codecInfo) {
        return false;
    }

    /** CodecMaxValues */
    public static final class a {
        /** width */
        public final int a;
        /** height */
        public final int b;
        /** inputSize */
        public final int c;

        public a(int width, int height, int inputSize) {
            this.a = width;
            this.b = height;
            this.c = inputSize;
        }
    }
}
