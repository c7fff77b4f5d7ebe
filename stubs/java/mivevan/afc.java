// Stand-in for the media engine's MimeTypes (obfuscated name afc): MIME type and codec-string helpers.
package mivevan;

public final class afc {
    private afc() {
    }

    private static String topLevelType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int indexOfSlash = mimeType.indexOf('/');
        return indexOfSlash == -1 ? null : mimeType.substring(0, indexOfSlash);
    }

    /** isAudio */
    public static boolean a_5(String mimeType) {
        return "audio".equals(topLevelType(mimeType));
    }

    /** isVideo */
    public static boolean b_4(String mimeType) {
        return "video".equals(topLevelType(mimeType));
    }

    /** isText */
    public static boolean c_3(String mimeType) {
        // The application subtitle types count as text here too; the library's isText checks only
        // the top-level type and lists these types in getTrackType instead.
        return "text".equals(topLevelType(mimeType)) || "application/ttml+xml".equals(mimeType)
                || "application/x-subrip".equals(mimeType) || "application/x-mp4-vtt".equals(mimeType)
                || "application/cea-608".equals(mimeType);
    }

    /** getMediaMimeType: the sample MIME type of one codec string, or null when unknown. */
    public static String b(String codec) {
        if (codec == null) {
            return null;
        }
        codec = codec.trim();
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return "video/avc";
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return "video/hevc";
        } else if (codec.startsWith("vp9") || codec.startsWith("vp09")) {
            return "video/x-vnd.on2.vp9";
        } else if (codec.startsWith("vp8") || codec.startsWith("vp08")) {
            return "video/x-vnd.on2.vp8";
        } else if (codec.startsWith("mp4a")) {
            return "audio/mp4a-latm";
        } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
            return "audio/ac3";
        } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
            return "audio/eac3";
        } else if (codec.startsWith("opus")) {
            return "audio/opus";
        } else if (codec.startsWith("vorbis")) {
            return "audio/vorbis";
        } else if (codec.startsWith("stpp")) {
            return "application/ttml+xml";
        } else if (codec.startsWith("wvtt")) {
            return "text/vtt";
        }
        return null;
    }

    /** getTrackTypeOfCodec */
    public static int c(String codec) {
        return a(b(codec));
    }

    /** getTrackType */
    public static int a(String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (a_5(mimeType)) {
            return C.TRACK_TYPE_AUDIO;
        } else if (b_4(mimeType)) {
            return C.TRACK_TYPE_VIDEO;
        } else if (c_3(mimeType)) {
            return C.TRACK_TYPE_TEXT;
        } else if ("application/id3".equals(mimeType) || "application/x-emsg".equals(mimeType)) {
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    /** getVideoMediaMimeType: the MIME type of the first video codec in a codecs list. */
    public static String c_2(String codecs) {
        if (codecs == null) {
            return null;
        }
        for (String codec : codecs.split(",")) {
            String mimeType = b(codec);
            if (b_4(mimeType)) {
                return mimeType;
            }
        }
        return null;
    }
}
