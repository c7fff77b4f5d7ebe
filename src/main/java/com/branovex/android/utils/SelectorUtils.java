/*
 * Decides from a bit-flag setting and an optional DRM configuration whether HD playback is
 * allowed.
 */
package com.branovex.android.utils;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.SecurityLevel;

/**
 * Rules the track selection applies to the player's settings.
 */
public class SelectorUtils {

    private SelectorUtils() {
    }

    /**
     * Reads the HD content filter, a bit set like the secondary display setting: flag 8 always
     * permits HD, flag 2 permits it for content without DRM, flag 4 for DRM content whose keys are
     * used on a secure media path.
     */
    public static boolean isHdPlaybackEnabled(int hdContentFilter, DrmConfiguration drmConfiguration) {
        // Flag 8 is checked before DRM is looked at, so a filter of 8 allows HD even with a null
        // configuration.
        if ((hdContentFilter & 8) > 0) {
            return true;
        }
        if (drmConfiguration == null) {
            return (hdContentFilter & 2) > 0;
        }
        // Under DRM, flag 2 plays no part: a filter of 2 gives false, and a filter of 4 gives true
        // only at SECURE_MEDIA_PATH.
        return (hdContentFilter & 4) > 0 && drmConfiguration.getSecurityLevel() == SecurityLevel.SECURE_MEDIA_PATH;
    }
}
