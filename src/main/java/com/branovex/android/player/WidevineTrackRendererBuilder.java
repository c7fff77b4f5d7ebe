/*
 * Creates the DRM session manager used for Widevine-protected audio and video tracks and decides
 * whether each track gets its own session or all share one. isTypeSupported limits use to audio
 * and video tracks on devices with Widevine, where the matching DRM field of the configuration is
 * Widevine. createSessionManager weighs the configured assetId, a global force flag and the
 * controller's required concurrent sessions. In single-session mode the manager is cached in a
 * field so later tracks reuse it.
 */
package com.branovex.android.player;

import android.os.Build;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;

import mivevan.sb;
import mivevan.sh;

class WidevineTrackRendererBuilder extends MediaCodecTrackRendererBuilder {

    private static final String TAG = "WidevineTrackBuilder";
    /**
     * Holds the last created manager. It is returned again only while single-session mode is
     * chosen.
     */
    sb singleSessionManager;

    @Override
    protected sb createSessionManager(PlayerController controller, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws BranovexPlayerException {
        this.checkApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR2);

        try {

            // We use multiple sessions per default
            boolean useMultipleSessions = true;

            // If the DRMtoday configuration has an assetId we can use a single session also with multiple Key Id's
            DrmTodayConfiguration dtConfig = null;
            if (drmConfiguration != null && drmConfiguration instanceof DrmTodayConfiguration) {
                dtConfig = (DrmTodayConfiguration) drmConfiguration;
            }
            if (dtConfig != null) {
                // A non-empty assetId allows one shared session. A null or empty assetId keeps one
                // session per track.
                useMultipleSessions = dtConfig.assetId == null || dtConfig.assetId.isEmpty();
                if (useMultipleSessions) {
                    Log.w(TAG, "Please consider specifying the assetID also for Widevine playback. Only one Key request will be required in that case and you can mix multiple keys (SD/HD) in a representation set.");
                }
            }
            // The global flag overrides the assetId choice but not the concurrent-session rule
            // below, which runs later and therefore wins.
            if (PlayerSDK.FORCE_SINGLE_DRM_SESSION) {
                Log.i(TAG, "Forcing single DRM session");
                useMultipleSessions = false;
            }

            // We can't overwrite the multiple session setting if concurrent sessions are required
            if (controller.requiredConcurrentSessions() > 1) {
                useMultipleSessions = true;
            }

            // In multiple mode every call creates a new manager bound to the track type. In single
            // mode only the first call creates one, typed Other, and later calls return that same
            // instance. For example, with an assetId set, the video call creates the manager and
            // the audio call gets it back unchanged.
            if (useMultipleSessions || singleSessionManager == null) {
                singleSessionManager = BranovexDrmSessionManager.newWidevineInstance(
                        controller,
                        drmConfiguration,
                        useMultipleSessions ? type : TrackRendererPlugin.Type.Other
                );

                Log.i(TAG, useMultipleSessions ? "Using multiple DRM Sessions. One for each track." : "Using a single DRM Sessions for all tracks.");
            }
            return singleSessionManager;

        } catch (sh ex) {
            // A failure to create the manager is reported as an unsupported-DRM error.
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_UNSUPPORTED_DRM, null, ex);
        }
    }


    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public boolean isTypeSupported(TrackRendererPlugin.Type type, DrmConfiguration drmConfiguration) {
        // Any other track type, such as Other, is never handled here.
        if (type != TrackRendererPlugin.Type.Audio && type != TrackRendererPlugin.Type.Video) {
            return false;
        }

        if (!DrmUtils.isDrmSupported(Drm.Widevine)) {
            return false;
        }

        if (drmConfiguration == null) {
            return false;
        }

        // Audio and video are checked against separate fields, so clear audio can be combined with
        // Widevine video.
        if (type == TrackRendererPlugin.Type.Audio) {
            // Check if Audio is enabled
            return drmConfiguration.audioDrm == Drm.Widevine;
        } else {
            // Check for video
            return drmConfiguration.drm == Drm.Widevine;
        }
    }
}
