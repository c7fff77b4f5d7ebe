/*
 * Defines a checked exception that carries an int severity (info, warning or error) and an int
 * type code along with the usual message and cause, plus an optional explicit cause message fixed
 * at construction. The two shorter constructors delegate to the five-argument one, passing null
 * for whatever they omit. severityString and typeString turn the codes into short labels.
 * getCauseMessage picks the most specific message. toString joins the labels and both messages
 * into one line, and log sends that line to the Android log level that matches the severity.
 */
package com.branovex.android.player.exceptions;

import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Generic player exception class.
 *
 */
public class BranovexPlayerException extends Exception {

    /**
     * Message texts offered to callers for manifest and video-decoder failures; nothing in this
     * class reads them.
     */
    public static final String MSG_MANIFEST_LOADING_FAILED = "Error while loading the manifest";
    public static final String MSG_VIDEO_DECODER_INITIALIZATION = "Error while initializing the video decoder";

    private static final String TAG = "BranovexPlayerException";

    /**
     * Severity and type are plain ints, so the constructors accept any value; values outside the
     * defined constants print as UNKNOWN.
     */
    private final int severity;
    private final int type;

    /**
     * Type codes run from 0 to 31 and each is distinct; a code prints as anything but UNKNOWN only
     * if typeString has a case for it.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_AUDIO_TRACK_INITIALIZATION = 1;
    public static final int TYPE_AUDIO_DECODER_INITIALIZATION = 2;
    public static final int TYPE_AUDIO_WRITE_ERROR = 3;
    public static final int TYPE_AUDIO_DECRYPTION_ERROR = 4;

    public static final int TYPE_VIDEO_DECODER_INITIALIZATION = 5;
    public static final int TYPE_VIDEO_DECRYPTION_ERROR = 6;

    public static final int TYPE_MANIFEST_LOADING_FAILED = 7;
    public static final int TYPE_SDK_INIT_ERROR = 8;
    public static final int TYPE_NO_RENDERER_FOUND = 9;
    public static final int TYPE_NO_PLAYABLE_CONTENT = 10;
    public static final int TYPE_PLAYBACK_ERROR = 11;
    public static final int TYPE_API_MISMATCH = 12;
    public static final int TYPE_UNSUPPORTED_DRM = 13;
    public static final int TYPE_SDK_NOT_INITIALIZED = 14;
    public static final int TYPE_DRMTODAY_EXCEPTION = 15;
    public static final int TYPE_DOWNLOAD_ERROR = 16;
    public static final int TYPE_SECONDARY_DISPLAY = 17;
    public static final int TYPE_KEY_EXPIRED = 18;
    public static final int TYPE_DRM_KEY_DOWNLOAD_ERROR = 19;

    public static final int TYPE_CONNECTIVITY_LOST_ERROR = 20;
    public static final int TYPE_CONNECTIVITY_GAINED_INFO = 21;
    public static final int TYPE_BEHIND_LIVE_WINDOW = 22;
    public static final int TYPE_INVALID_PLAYER_LICENSE = 23;
    public static final int TYPE_DATA_DOWLOAD_ERROR = 24;
    public static final int TYPE_DRM_EXCEPTION = 25;

    public static final int TYPE_AUDIO_UNSUPPORTED = 26;
    public static final int TYPE_VIDEO_UNSUPPORTED = 27;
    public static final int TYPE_TEXT_UNSUPPORTED = 28;

    public static final int TYPE_USER_ID_NOT_PROVIDED = 29;

    public static final int TYPE_MANIFEST_PARSING_FAILED = 30;

    public static final int TYPE_AD_REQUEST_UNSUPPORTED = 31;
    /**
     * When non-null, this replaces the cause-chain search in getCauseMessage; only the
     * five-argument constructor sets it.
     */
    private final String explicitCauseMessage;

    /**
     * SOURCE retention means the compiler discards these markers, so they are never present or
     * checked at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Severity {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Severity levels in rising order; log treats ERROR and any unlisted value alike.
     */
    public static final int SEVERITY_INFO = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_ERROR = 2;

    public BranovexPlayerException(@Severity int severity, @Type int type, String message) {
        this(severity, type, message, null, null);
    }

    public BranovexPlayerException(@Severity int severity, @Type int type, String message, Throwable cause) {
        this(severity, type, message, cause, null);
    }

    /**
     * Handing message and cause to Exception makes getMessage and getCause return them; a null
     * explicitCauseMessage makes getCauseMessage walk the cause chain instead.
     */
    public BranovexPlayerException(@Severity int severity, @Type int type, String message, Throwable cause, String explicitCauseMessage) {
        super(message, cause);
        this.severity = severity;
        this.type = type;
        this.explicitCauseMessage = explicitCauseMessage;
    }

    /**
     * Used only by toString; any value other than 0, 1 or 2 becomes UNKNOWN.
     */
    private static String severityString(int severity) {
        switch (severity) {
            case SEVERITY_INFO:
                return "INFO";
            case SEVERITY_WARNING:
                return "WARNING";
            case SEVERITY_ERROR:
                return "ERROR";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * @param type One of {@link #TYPE_UNKNOWN},{@link #TYPE_AUDIO_TRACK_INITIALIZATION},{@link #TYPE_AUDIO_DECODER_INITIALIZATION},
     *             {@link #TYPE_AUDIO_WRITE_ERROR},{@link #TYPE_AUDIO_DECRYPTION_ERROR},{@link #TYPE_VIDEO_DECODER_INITIALIZATION},
     *             {@link #TYPE_VIDEO_DECRYPTION_ERROR},{@link #TYPE_MANIFEST_LOADING_FAILED},{@link #TYPE_SDK_INIT_ERROR},
     *             {@link #TYPE_NO_RENDERER_FOUND},{@link #TYPE_NO_PLAYABLE_CONTENT},{@link #TYPE_PLAYBACK_ERROR},
     *             {@link #TYPE_API_MISMATCH},{@link #TYPE_UNSUPPORTED_DRM},{@link #TYPE_SDK_NOT_INITIALIZED},
     *             {@link #TYPE_DRMTODAY_EXCEPTION},{@link #TYPE_DOWNLOAD_ERROR},{@link #TYPE_SECONDARY_DISPLAY},
     *             {@link #TYPE_KEY_EXPIRED},{@link #TYPE_DRM_KEY_DOWNLOAD_ERROR},{@link #TYPE_CONNECTIVITY_LOST_ERROR},
     *             {@link #TYPE_CONNECTIVITY_GAINED_INFO},{@link #TYPE_BEHIND_LIVE_WINDOW},{@link #TYPE_INVALID_PLAYER_LICENSE},
     *             {@link #TYPE_DATA_DOWLOAD_ERROR},{@link #TYPE_DRM_EXCEPTION}, {@link #TYPE_AUDIO_UNSUPPORTED}, {@link #TYPE_VIDEO_UNSUPPORTED},
     *             {@link #TYPE_TEXT_UNSUPPORTED}, {@link #TYPE_USER_ID_NOT_PROVIDED}
     */
    public static String typeString(int type) {
        // Most labels drop the TYPE_ prefix, but some keep it: TYPE_KEY_EXPIRED gives KEY_EXPIRED,
        // while TYPE_AUDIO_UNSUPPORTED gives TYPE_AUDIO_UNSUPPORTED. Any code without a case,
        // including negative numbers, falls to the default.
        switch (type) {
            case TYPE_UNKNOWN:
                return "UNKNOWN";
            case TYPE_AUDIO_TRACK_INITIALIZATION:
                return "AUDIO_TRACK_INIT";
            case TYPE_AUDIO_DECODER_INITIALIZATION:
                return "AUDIO_DECODER_INIT";
            case TYPE_AUDIO_WRITE_ERROR:
                return "AUDIO_WRITE";
            case TYPE_AUDIO_DECRYPTION_ERROR:
                return "AUDIO_DECRYPTION";
            case TYPE_VIDEO_DECODER_INITIALIZATION:
                return "VIDEO_DECODER_INIT";
            case TYPE_VIDEO_DECRYPTION_ERROR:
                return "VIDEO_DECRYPTION";
            case TYPE_MANIFEST_LOADING_FAILED:
                return "MANIFEST_LOADING_FAILED";
            case TYPE_SDK_INIT_ERROR:
                return "INIT_ERROR";
            case TYPE_NO_RENDERER_FOUND:
                return "NO_RENDERER";
            case TYPE_NO_PLAYABLE_CONTENT:
                return "NO_PLAYABLE_CONTENT";
            case TYPE_PLAYBACK_ERROR:
                return "PLAYER_ERROR";
            case TYPE_API_MISMATCH:
                return "API_MISPATCH";
            case TYPE_UNSUPPORTED_DRM:
                return "UNSUPPORTED_DRM";
            case TYPE_SDK_NOT_INITIALIZED:
                return "NOT_INITIALIZED";
            case TYPE_DRMTODAY_EXCEPTION:
                return "DRMTODAY_ERROR";
            case TYPE_DOWNLOAD_ERROR:
                return "DOWNLOAD_ERROR";
            case TYPE_SECONDARY_DISPLAY:
                return "DISPLAY_ERROR";
            case TYPE_KEY_EXPIRED:
                return "KEY_EXPIRED";
            case TYPE_DRM_KEY_DOWNLOAD_ERROR:
                return "TYPE_DRM_KEY_DOWNLOAD_ERROR";
            case TYPE_CONNECTIVITY_LOST_ERROR:
                return "CONNECTIVITY_LOST";
            case TYPE_CONNECTIVITY_GAINED_INFO:
                return "CONNECTIVITY_GAINED";
            case TYPE_BEHIND_LIVE_WINDOW:
                return "BEHIND_LIVE_WINDOW";
            case TYPE_INVALID_PLAYER_LICENSE:
                return "INVALID_LICENSE";
            case TYPE_DRM_EXCEPTION:
                return "DRM_ERROR";
            case TYPE_AUDIO_UNSUPPORTED:
                return "TYPE_AUDIO_UNSUPPORTED";
            case TYPE_VIDEO_UNSUPPORTED:
                return "TYPE_VIDEO_UNSUPPORTED";
            case TYPE_TEXT_UNSUPPORTED:
                return "TYPE_TEXT_UNSUPPORTED";
            case TYPE_USER_ID_NOT_PROVIDED:
                return "TYPE_USER_ID_NOT_PROVIDED";
            case TYPE_MANIFEST_PARSING_FAILED:
                return "TYPE_MANIFEST_PARSING_FAILED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Gets the most significant error message of this
     * {@link BranovexPlayerException}: the explicit cause message if set,
     * otherwise the message of the innermost cause, falling back to
     * this exception's own message.
     *
     * @return The message string
     */
    public String getCauseMessage() {
        // An explicit cause message always wins, even when a real cause chain exists.
        if (this.explicitCauseMessage != null) {
            return explicitCauseMessage;
        } else {
            // Walks from this exception down the cause chain, but only the last link, the one with
            // no cause, has its message considered. Example: this (message A) caused by an
            // IOException (message B) that has no cause returns B; if B were null, the loop would
            // end and the fallback would return A.
            Throwable e = this;
            do {
                if (e.getCause() == null) {
                    String msg = e.getMessage();
                    if (msg != null) {
                        return msg;
                    }
                }
                e = e.getCause();
            } while (e != null);
            // Reached when the innermost message is null; this can itself return null if this
            // exception has no message.
            return getMessage();
        }
    }

    @Severity
    public int getSeverity() {
        return severity;
    }

    @Type
    public int getType() {
        return this.type;
    }

    /**
     * Logs the {@link BranovexPlayerException} to the respective Android log
     * facility (
     * {@link android.util.Log#i(String, String)}/
     * {@link android.util.Log#w(String, String)}/
     * {@link android.util.Log#e(String, String, Throwable)}).
     */
    public void log() {
        // ERROR shares its branch with default, so an unexpected severity is logged as an error
        // with the cause attached. The warning and info branches log without the cause.
        switch (this.severity) {
            case SEVERITY_ERROR:
            default:
                Log.e(TAG, this.toString(), this.getCause());
                break;
            case SEVERITY_WARNING:
                Log.w(TAG, this.toString());
                break;
            case SEVERITY_INFO:
                Log.i(TAG, this.toString());
                break;
        }
    }

    /**
     * Returns a printable plain text representation of the
     * {@link BranovexPlayerException}.
     */
    @Override
    public String toString() {
        String msg = getMessage();
        // This equals the own message whenever there is no cause, because the chain walk then
        // stops at this exception.
        String causeMsg = getCauseMessage();
        // avoid duplicate messages
        if (msg != null && causeMsg != null && msg.equals(causeMsg)) {
            // Clearing the duplicate keeps, for example, a message "boom" from printing as "boom:
            // boom".
            causeMsg = null;
        }
        // Example: severity 2, type 7, message "load" and cause message "timeout" give [ERROR]
        // [MANIFEST_LOADING_FAILED] load: timeout. The colon appears only when both messages are
        // present.
        return "[" + severityString(severity) + "] [" + typeString(this.type) + "] "
                + (msg != null ? msg : "")
                + (causeMsg != null ? (msg != null ? ": " : "") + causeMsg : "");
    }
}
