/*
 * Ranks device DRM protection by a numeric level, so comparing level values orders the constants.
 */
package com.branovex.android.drm;

/**
 * Security level of a DRM on the device. A lower level value means better protection.
 */
public enum SecurityLevel {
    SECURE_MEDIA_PATH(1),
    ROOT_OF_TRUST(2),
    SOFTWARE(3);

    public final int level;

    SecurityLevel(int level) {
        this.level = level;
    }
}
