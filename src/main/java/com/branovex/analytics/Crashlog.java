/*
 * Routes crash reports, log lines and typed key/value diagnostics to every CrashReporter
 * registered through addReporter. All state is one static list, so a reporter added anywhere
 * receives events from every caller, and events sent before any registration reach no one. The CL-
 * prefixed keys name the playback, display, DRM and SDK values that callers pass to set.
 */
package com.branovex.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to report crashes and other events to external debugging/analysis tools.
 * Dispatches events sent into this class towards {@link CrashReporter} instances
 * registered via {@link #addReporter(CrashReporter)}.
 *
 */
public final class Crashlog {

    /**
     * Keys for playback state and display properties, passed as the key argument of set.
     */
    public static final String KEY_STATE = "CL-Playback-State";
    public static final String KEY_URL = "CL-Playback-URL";
    public static final String KEY_DISPLAY_COUNT = "CL-Display-Count";
    public static final String KEY_DISPLAY_SECURE = "CL-Display-Secure";
    public static final String KEY_DISPLAY_REMOTE = "CL-Display-Remote";
    public static final String KEY_DISPLAY_SETTING = "CL-Display-Setting";

    /**
     * Keys for DRM details such as type, license URL, asset and request IDs, and the SDK version.
     */
    public static final String KEY_DRM = "CL-DRM-Type";
    public static final String KEY_DRM_URL = "CL-DRM-URL";
    public static final String KEY_VARIANT_ID = "CL-DRM-VariantID";
    public static final String KEY_ASSET_ID = "CL-DRM-AssetID";
    public static final String KEY_PRESENTATION_DISPLAY_COUNT = "CL-Presentation-Display-Count";
    public static final String KEY_DEVICE_SECURITY_LEVEL = "CL-DRM-Device-Level";
    public static final String KEY_OFFLINE_ID = "CL-DRM-Offline-Id";
    public static final String KEY_REQUEST_ID = "CL-DRM-RequestID";
    public static final String KEY_AUDIO_DRM = "CL-DRM-Audio-Type";
    public static final String KEY_VERSION = "CL-SDK-Version";


    /**
     * Keys for current playback measurements such as video size, position and bitrates.
     */
    public static final String KEY_VIDEO_SIZE = "CL-Playback-Video";
    public static final String KEY_POSITION = "CL-Playback-PositionMS";
    public static final String KEY_VIDEO_BITRATE = "CL-Playback-Video-Bitrate";
    public static final String KEY_AUDIO_BITRATE = "CL-Playback-Audio-Bitrate";

    /**
     * Shared by all callers; nothing here removes a reporter once added.
     */
    private static final List<CrashReporter> CONNECTIONS = new ArrayList<CrashReporter>();

    /**
     * Private constructor, since all members are static.
     */
    private Crashlog() {
    }

    /**
     * Duplicates are not checked, so a reporter added twice receives every event twice.
     */
    public static void addReporter(CrashReporter reporter) {
        if (reporter == null) {
            throw new NullPointerException("NULL connection can not be added");
        }
        CONNECTIONS.add(reporter);
    }

    /**
     * Each registered reporter gets the line in registration order; with none registered this does
     * nothing.
     */
    public static void log(String tag, String line) {
        for (CrashReporter reporter : CONNECTIONS) {
            reporter.log(tag, line);
        }
    }

    /**
     * The throwable is passed as-is to each reporter.
     */
    public static void report(Throwable exception) {
        for (CrashReporter reporter : CONNECTIONS) {
            reporter.report(exception);
        }
    }

    /**
     * The set overloads keep the value's type and leave any formatting to each reporter.
     */
    public static void set(String key, String value) {
        for (CrashReporter reporter : CONNECTIONS) {
            reporter.set(key, value);
        }
    }

    public static void set(String key, int value) {
        for (CrashReporter reporter : CONNECTIONS) {
            reporter.set(key, value);
        }
    }

    public static void set(String key, boolean value) {
        for (CrashReporter reporter : CONNECTIONS) {
            reporter.set(key, value);
        }
    }

    public static void set(String key, double value) {
        for (CrashReporter reporter : CONNECTIONS) {
            reporter.set(key, value);
        }
    }

}
