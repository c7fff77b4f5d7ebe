/*
 * Declares the hooks a registered component receives: register, then init with each new licence
 * manager, its configuration and controller, then notices as sessions are acquired, closed and
 * released.
 */
package com.branovex.android.drm;

import com.branovex.android.player.PlayerController;

import mivevan.rz;
import mivevan.sa;

/**
 * Registered with PlayerSDK.registerDrmLicenseManagerComponent; told of every DRM licence manager
 * created and of the sessions it acquires, closes and releases.
 */
public interface DrmLicenseManagerComponent<T> {

    void register();

    void init(DrmLicenseManager<T> manager, DrmConfiguration configuration, PlayerController playerController);

    void sessionAcquired(rz initData);

    void sessionClosed();

    void sessionReleased(sa<T> session);
}
