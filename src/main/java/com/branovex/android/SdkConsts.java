/*
 * Holds shared default configurations, DRM system ids and a content type check, plus helpers that
 * turn numeric media type, filter reason and selection reason codes into log text. The filter
 * reason is a bit set and may list several reasons. The other codes map to one name each, with a
 * fallback for unknown values.
 */
package com.branovex.android;

import android.graphics.Point;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.BufferConfiguration;
import com.branovex.android.player.LiveConfiguration;
import com.branovex.android.player.TrickplayConfiguration;

import java.util.UUID;

/**
 * Constants shared by the SDK and the helpers that turn its codes into text.
 */
public final class SdkConsts {

    /**
     * Video size filter marker: the player limits the video size to the size of the default
     * display.
     */
    public static final Point VIDEO_SIZE_FILTER_AUTO = new Point(-1, -1);

    /**
     * Built once with their no-argument constructors and shared by every user of these constants.
     */
    public static final BufferConfiguration DEFAULT_BUFFER_CONFIGURATION = new BufferConfiguration();
    public static final LiveConfiguration DEFAULT_LIVE_CONFIGURATION = new LiveConfiguration();
    public static final NetworkConfiguration DEFAULT_PLAYER_NETWORK_CONFIGURATION = new NetworkConfiguration();
    public static final TrickplayConfiguration DEFAULT_PLAYER_TRICKPLAY_CONFIGURATION = new TrickplayConfiguration();

    /**
     * DRM system ids (the "system ID" of the PSSH boxes).
     */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    private SdkConsts() {
    }

    /**
     * Accepts the content types 0 (DASH), 1 (HLS), 2 (Smooth Streaming), 3 (other, e.g. MP4) and
     * -1 (unknown, guessed from the url later).
     *
     * @throws IllegalArgumentException for any other value
     */
    public static void assertValidContentType(int contentType) {
        // For example -1 and 3 pass, while -2 or 4 throw.
        if (contentType < -1 || contentType > 3) {
            throw new IllegalArgumentException("Unsupported content type: " + contentType);
        }
    }

    /**
     * @param mediaType 0 video, 1 audio, 2 text, 3 other
     */
    public static String mediaTypeToString(int mediaType) {
        switch (mediaType) {
            case 0:
                return "Video";
            case 1:
                return "Audio";
            case 2:
                return "Text";
            case 3:
                return "Other";
            default:
                // Unlisted values still yield text, e.g. 7 gives "Unknown-7", so logging a new
                // code does not throw.
                return "Unknown-" + mediaType;
        }
    }

    /**
     * Lists the filter reason bits: 2 not preselected, 4 HD not permitted, 8 larger than the
     * screen, 0x10 no codec support.
     */
    public static String filterReasonToString(int reason) {
        // Bits are tested in a fixed order, so 0x0C gives "HD playback not permitted, Larger than
        // screen size".
        StringBuilder sb = new StringBuilder();
        appendReason(sb, reason, 2, "Not preselected");
        appendReason(sb, reason, 4, "HD playback not permitted");
        appendReason(sb, reason, 8, "Larger than screen size");
        appendReason(sb, reason, 0x10, "Codec not supported");
        // When no tested bit is set, the raw value is reported, e.g. 1 gives "Unknown filter
        // reason 1". Untested bits are dropped once a tested bit matches, so 0x24 gives "HD
        // playback not permitted".
        return sb.length() == 0 ? "Unknown filter reason " + reason : sb.toString();
    }

    private static void appendReason(StringBuilder sb, int reason, int bit, String text) {
        // A separator is written only before the second and later matches, so the text never
        // starts with a comma.
        if ((reason & bit) != 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(text);
        }
    }

    /**
     * @param reason track selection reason: 0 unknown, 1 initial, 2 manual, 3 adaptive, 4 trick play
     */
    public static String selectionReasonToString(int reason) {
        switch (reason) {
            case 0:
                return "Unknown";
            case 1:
                return "Initial";
            case 2:
                return "Manual";
            case 3:
                return "Adaptive";
            case 4:
                return "Trick-Play";
            default:
                // Values above 4 or below 0 fall back to "Custom-" plus the number, e.g. 5 gives
                // "Custom-5".
                return "Custom-" + reason;
        }
    }
}
