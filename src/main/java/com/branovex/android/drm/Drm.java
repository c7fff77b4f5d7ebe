/*
 * Lists the DRM choices a configuration can name. DrmConfiguration resolves BestAvailable to one
 * of the others before use.
 */
package com.branovex.android.drm;

/**
 * The DRM systems the SDK can play with. BestAvailable lets {@link DrmUtils#selectBestDrm(Drm)}
 * choose one of the others for the device.
 */
public enum Drm {
    Widevine,
    Playready,
    Oma,
    BestAvailable
}
