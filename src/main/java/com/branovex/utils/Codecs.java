/*
 * Holds static lookup tables keyed by DASH codec strings, plus helpers that read them. A static
 * initializer fills CODEC_NAMES with display names for AAC, Dolby, DTS and H.264 codec strings,
 * and fills DASH_CODEC_TO_EXOPLAYER_MIMETYPE with MIME types for the audio entries only.
 * getCodecName reads the first map. getEncodingForMimeType and isAudioCodec decide from their own
 * hardcoded switch cases instead of the maps.
 */
package com.branovex.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Codecs {
    /**
     * Public, mutable and shared by every caller; lookups are exact and case-sensitive, so "EC-3"
     * finds no entry.
     */
    public static final Map<String, String> CODEC_NAMES = new HashMap<String, String>();
    public static final Set<String> UNSUPPORTED_AUDIO_CODECS = new TreeSet<String>();
    public static final Set<String> PLUGIN_DECODER_SUPPORT = new TreeSet<String>();
    public static final Map<String, String> DASH_CODEC_TO_EXOPLAYER_MIMETYPE = new HashMap<String, String>();

    static {
        // AAC
        CODEC_NAMES.put("mp4a.40.2", "AAC");
        CODEC_NAMES.put("mp4a.40.5", "HE-AAC");
        CODEC_NAMES.put("mp4a.40.29", "HE-AACv2");

        // Dolby
        CODEC_NAMES.put("ec-3", "Dolby Enhanced AC-3");
        CODEC_NAMES.put("ac-3", "AC-3");
        CODEC_NAMES.put("mlpa", "Dolby TrueHD");

        // DTS
        CODEC_NAMES.put("dtsc", "DTS Digital Surround");
        CODEC_NAMES.put("dtsh", "DTS-HD Master Audio");
        CODEC_NAMES.put("dtse", "DTS Express");
        CODEC_NAMES.put("dtsl", "DTS-HD Lossless");

        // H.264
        CODEC_NAMES.put("avc1.42X00B", "H.264 Constrained Baseline 1.1");
        CODEC_NAMES.put("avc1.42X00C", "H.264 Constrained Baseline 1.2");
        CODEC_NAMES.put("avc1.42X00D", "H.264 Constrained Baseline 1.3");
        CODEC_NAMES.put("avc1.42X014", "H.264 Constrained Baseline 2.0");
        CODEC_NAMES.put("avc1.42X015", "H.264 Constrained Baseline 2.1");
        CODEC_NAMES.put("avc1.42X016", "H.264 Constrained Baseline 2.2");
        CODEC_NAMES.put("avc1.42X01E", "H.264 Constrained Baseline 3.0");

        CODEC_NAMES.put("avc1.4DY00B", "H.264 Progressive Main 1.1");
        CODEC_NAMES.put("avc1.4DY00C", "H.264 Progressive Main 1.2");
        CODEC_NAMES.put("avc1.4DY00D", "H.264 Progressive Main 1.3");
        CODEC_NAMES.put("avc1.4DY014", "H.264 Progressive Main 2.0");
        CODEC_NAMES.put("avc1.4DY015", "H.264 Progressive Main 2.1");
        CODEC_NAMES.put("avc1.4DY016", "H.264 Progressive Main 2.2");
        CODEC_NAMES.put("avc1.4DY01E", "H.264 Progressive Main 3.0");
        CODEC_NAMES.put("avc1.64Y00B", "H.264 Progressive High 1.1");
        CODEC_NAMES.put("avc1.64Y00C", "H.264 Progressive High 1.2");
        CODEC_NAMES.put("avc1.64Y00D", "H.264 Progressive High 1.3");
        CODEC_NAMES.put("avc1.64Y014", "H.264 Progressive High 2.0");
        CODEC_NAMES.put("avc1.64Y015", "H.264 Progressive High 2.1");
        CODEC_NAMES.put("avc1.64Y016", "H.264 Progressive High 2.2");
        CODEC_NAMES.put("avc1.64Y01E", "H.264 Progressive High 3.0");
        CODEC_NAMES.put("avc1.64Y01F", "H.264 Progressive High 3.1");
        CODEC_NAMES.put("avc1.64Y028", "H.264 Progressive High 4.0");


        // AAC
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mp4a.40.2", "audio/mp4a-latm");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mp4a.40.5", "audio/mp4a-latm");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mp4a.40.29", "audio/mp4a-latm");

        // Dolby
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("ec-3", "audio/eac3");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("ac-3", "audio/ac3");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mlpa", "audio/true-hd");

        // DTS
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtsc", "audio/vnd.dts");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtsh", "audio/vnd.dts.hd");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtse", "audio/vnd.dts");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtsl", "audio/vnd.dts.hd");

    }

    /**
     * Falls back to the argument itself, so an unknown codec string comes back unchanged and a
     * null argument returns null, since HashMap.get accepts a null key.
     */
    public static String getCodecName(String dashCodec) {
        final String name = CODEC_NAMES.get(dashCodec);
        if (name != null) {
            return name;
        } else {
            return dashCodec;
        }


    }


    // Maps a mime type to its audio encoding value (AC-3 5, E-AC-3 6, DTS 7, DTS-HD 8, otherwise 0).
    public static int getEncodingForMimeType(String mimeType) {
        // A string switch calls hashCode on mimeType, so it must not be null; any unmatched type,
        // including AAC's "audio/mp4a-latm", yields 0.
        switch (mimeType) {
            case "audio/ac3":
                return 5;
            case "audio/eac3":
                return 6;
            case "audio/vnd.dts":
                return 7;
            case "audio/vnd.dts.hd":
                return 8;
            default:
                return 0;

        }
    }

    public static boolean isAudioCodec(String codecs) {
        // Null or whitespace-only input returns false without splitting.
        if (codecs != null && !codecs.trim().isEmpty()) {

            // Checks a comma-separated codecs value entry by entry; each part is trimmed and
            // lowercased first, so "avc1.64001f, MP4A.40.2" returns true at its second entry.
            String[] split = codecs.split(",");
            for (String codecStr : split) {
                String codec = codecStr.trim().toLowerCase();
                switch (codec) {
                    // AAC
                    case "mp4a.40.2":
                    case "mp4a.40.5":
                    case "mp4a.40.29":

                        // Dolby
                    case "ec-3":
                    case "ac-3":
                    case "mlpa":

                        // DTS
                    case "dtsc":
                    case "dtsh":
                    case "dtse":
                    case "dtsl":

                        return true;
                }
            }

        }

        // Reached only when no entry matched, e.g. "avc1.64001f" on its own.
        return false;
    }
}
