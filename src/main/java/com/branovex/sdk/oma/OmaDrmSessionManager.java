/*
 * Bridges the player engine's DRM session interface to a native OMA agent. acquireSession opens a
 * native session with the DRMtoday settings and wraps the returned handle. The wrapper derives its
 * state and error from whether that handle is zero, and releaseSession closes the same handle.
 * clearCache works on the same working directory the sessions use.
 */
package com.branovex.sdk.oma;

import android.os.Looper;

import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.PlayerController;

import mivevan.rz;
import mivevan.sa;
import mivevan.sb;
import mivevan.se;

/**
 * DRM session manager of the OMA renderers. The OMA DRM agent of the native library "omaplugin"
 * fetches the licences from the configured DRMtoday server and keeps them with its keys in
 * {@link OmaPlugin#getWorkingDirectory()}; the samples are decrypted there, so the sessions hand no
 * media crypto to the codecs.
 */
class OmaDrmSessionManager implements sb<se> {

    /**
     * Read on every acquireSession. A null configuration makes canAcquireSession report false.
     */
    private final DrmTodayConfiguration configuration;

    OmaDrmSessionManager(DrmTodayConfiguration configuration, PlayerController playerController) {
        this.configuration = configuration;
    }

    /**
     * Deletes all licence files and keys of the agent.
     */
    void clearCache() {
        nativeClearCache(OmaPlugin.getWorkingDirectory());
    }

    @Override
    public boolean canAcquireSession(rz drmInitData) {
        // Only checks that a configuration exists; the init data is not looked at.
        return configuration != null;
    }

    @Override
    public sa<se> acquireSession(Looper playbackLooper, rz drmInitData) {
        // The native call gets the plugin's connect and read timeouts. A returned handle of zero
        // marks a failed acquisition, which OmaDrmSession reports as its error state.
        long handle = nativeOpenSession(OmaPlugin.getWorkingDirectory(), configuration.getUrl(),
                configuration.getCustomDataJSON(), configuration.assetId, configuration.authToken,
                OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS, OmaPlugin.HTTP_READ_TIMEOUT_MS);
        return new OmaDrmSession(handle);
    }

    @Override
    public void releaseSession(sa<se> session) {
        // The cast means this accepts only sessions built by acquireSession.
        nativeCloseSession(((OmaDrmSession) session).handle);
    }

    /**
     * A session of the agent: opened with keys when the agent returned a handle, else failed.
     */
    static final class OmaDrmSession implements sa<se> {
        private static final int STATE_ERROR = 1;
        private static final int STATE_OPENED_WITH_KEYS = 4;

        final long handle;

        OmaDrmSession(long handle) {
            this.handle = handle;
        }

        @Override
        public int getState() {
            return handle != 0 ? STATE_OPENED_WITH_KEYS : STATE_ERROR;
        }

        @Override
        public int getState(byte[] keyId) {
            // Keys are not tracked per key id, so every key id gets the session's overall state.
            return getState();
        }

        @Override
        public se getMediaCrypto() {
            // Always null, whatever the session state.
            return null;
        }

        @Override
        public sa.a getError() {
            // A new error object is built on each call while the handle is zero.
            return handle != 0 ? null : new sa.a(new IllegalStateException("OMA licence acquisition failed"));
        }
    }

    private static native void nativeClearCache(String workingDirectory);

    private static native long nativeOpenSession(String workingDirectory, String licenseUrl, String customData,
                                                 String assetId, String authToken, int connectTimeoutMs, int readTimeoutMs);

    private static native void nativeCloseSession(long handle);
}
