// Stand-in for the media engine's MimeTypes under its readable name: constants, hands on to afc.
package mivevan;

public final class MimeTypes {
    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String AUDIO_UNKNOWN = "audio/x-unknown";

    private MimeTypes() {
    }

    public static boolean isAudio(String mimeType) {
        return afc.a_5(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        return afc.b_4(mimeType);
    }

    /** Whether the MIME type is an image (e.g. thumbnail tiles). */
    public static boolean d_3(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static int getTrackType(String mimeType) {
        return afc.a(mimeType);
    }

    public static String getVideoMediaMimeType(String codecs) {
        return afc.c_2(codecs);
    }
}
