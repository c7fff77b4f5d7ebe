package com.branovex.android.drm;

/**
 * Listener for the DRM events of a player controller.
 */
public interface DrmEventListener {
    /**
     * Licence keys were loaded into the DRM session, from the licence server or the key store.
     */
    void onLicenseKeysLoaded();
}
