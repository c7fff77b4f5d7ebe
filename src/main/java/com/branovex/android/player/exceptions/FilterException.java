/*
 * Builds warning-severity player exceptions that carry a caller-supplied reason code and a type
 * chosen from a numeric track type; the private constructor forces callers through create.
 */
package com.branovex.android.player.exceptions;

public class FilterException extends BranovexPlayerException {

    public final int reason;

    private FilterException(int reason, int type, String msg) {
        // The fixed explicit cause message makes getCauseMessage return "FilterException" whatever
        // msg is.
        super(SEVERITY_WARNING, type, msg, null, "FilterException");
        this.reason = reason;
    }

    public static FilterException create(int trackType, int reason, String msg) {
        final int type;
        // track type 0 is video, 1 is audio, 2 is text
        switch (trackType) {
            case 0:
                type = TYPE_VIDEO_UNSUPPORTED;
                break;
            case 1:
                type = TYPE_AUDIO_UNSUPPORTED;
                break;
            case 2:
                type = TYPE_TEXT_UNSUPPORTED;
                break;
            default:
                // Any other track type, such as 3 or -1, gets TYPE_UNKNOWN rather than failing.
                type = TYPE_UNKNOWN;
        }
        return new FilterException(reason, type, msg);
    }

}
