/*
 * Adds licence prefetching to a DRM session manager. load blocks until the licences for the given
 * init data are in, remove drops the offline licence, and close finishes the manager.
 */
package com.branovex.android.drm;

import android.media.DeniedByServerException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;

import mivevan.rz;
import mivevan.sb;

/**
 * A DRM session manager that can also fetch and remove licences ahead of playback.
 */
public interface DrmLicenseManager<T> extends sb<T> {

    /**
     * Fetches the licences of the given init data, blocking until they are loaded.
     */
    void load(rz videoInitData, rz audioInitData) throws DeniedByServerException, NotProvisionedException, ResourceBusyException;

    /**
     * Releases the offline licence of the configured offline id.
     */
    void remove() throws DeniedByServerException, NotProvisionedException;

    void close();
}
