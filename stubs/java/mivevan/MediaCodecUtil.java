// Stand-in for the media engine's MediaCodecUtil: hands on to the framework's MediaCodecList.
package mivevan;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    /** The framework's decoders for the MIME type, secure ones only when asked for. */
    public static List<vy> getDecoderInfos(String mimeType, boolean secure, boolean tunneling)
            throws DecoderQueryException {
        // Unlike ExoPlayer's MediaCodecUtil, nothing is cached and no per-device codec exclusions
        // apply: each call builds a fresh list from MediaCodecList.
        List<vy> decoderInfos = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                        boolean secureSupported = capabilities.isFeatureSupported(
                                MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
                        boolean tunnelingSupported = capabilities.isFeatureSupported(
                                MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback);
                        if ((!secure || secureSupported) && (!tunneling || tunnelingSupported)) {
                            decoderInfos.add(vy.a(info.getName(), mimeType, capabilities,
                                    info.isHardwareAccelerated(), false, secure));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return decoderInfos;
    }

    public static vy getDecoderInfo(String mimeType, boolean secure, boolean tunneling) throws DecoderQueryException {
        List<vy> decoderInfos = getDecoderInfos(mimeType, secure, tunneling);
        return decoderInfos.isEmpty() ? null : decoderInfos.get(0);
    }

    /** The decoder for raw (passthrough) audio, if the framework has one. */
    public static vy getPassthroughDecoderInfo() throws DecoderQueryException {
        return getDecoderInfo("audio/raw", false, false);
    }

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }
}
