// Stand-in for the media engine's MediaCodecInfo (obfuscated name vy): keeps the codec facts it is given.
package mivevan;

import android.media.MediaCodecInfo.CodecCapabilities;

public final class vy {
    /** name */
    public final String a;
    /** mimeType */
    public final String b;
    /** capabilities */
    public final CodecCapabilities c;
    /** hardware-accelerated flag, kept as given */
    public final boolean a_4;
    /** adaptive */
    public final boolean a_5;
    /** secure */
    public final boolean c_2;

    private vy(String name, String mimeType, CodecCapabilities capabilities, boolean hardwareAccelerated,
               boolean adaptive, boolean secure) {
        this.a = name;
        this.b = mimeType;
        this.c = capabilities;
        this.a_4 = hardwareAccelerated;
        this.a_5 = adaptive;
        this.c_2 = secure;
    }

    /** newInstance(name, mimeType, capabilities, hardwareAccelerated, forceDisableAdaptive, forceSecure) */
    public static vy a(String name, String mimeType, CodecCapabilities capabilities, boolean hardwareAccelerated,
                       boolean forceDisableAdaptive, boolean forceSecure) {
        boolean adaptive = !forceDisableAdaptive && capabilities != null
                && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_AdaptivePlayback);
        boolean secure = forceSecure || (capabilities != null
                && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback));
        return new vy(name, mimeType, capabilities, hardwareAccelerated, adaptive, secure);
    }

    /** Whether each codec in the list that names a MIME type names this decoder's one. */
    public boolean isCodecSupported(String codecs) {
        if (codecs == null || b == null) {
            return true;
        }
        // Compares MIME types only; the library also checks the codec string's profile and level
        // against the decoder's reported ones, which this stub never reads.
        for (String codec : codecs.split(",")) {
            String codecMimeType = afc.b(codec);
            if (codecMimeType != null && afc.a(codecMimeType) == afc.a(b) && !b.equals(codecMimeType)) {
                return false;
            }
        }
        return true;
    }
}
