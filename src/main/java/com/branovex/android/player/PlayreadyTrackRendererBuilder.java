/*
 * Provides PlayReady DRM session managers for audio and video renderers. isTypeSupported accepts a
 * track only if the device supports PlayReady and the matching DRM configuration entry selects it.
 * createSessionManager checks the API level before asking BranovexDrmSessionManager for a
 * PlayReady instance.
 */
package com.branovex.android.player;

import android.os.Build;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import mivevan.sb;
import mivevan.sh;

class PlayreadyTrackRendererBuilder extends MediaCodecTrackRendererBuilder {

    @Override
    protected sb createSessionManager(PlayerController player, DrmConfiguration drmConfig, TrackRendererPlugin.Type type) throws BranovexPlayerException {
        checkApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            return BranovexDrmSessionManager.newPlayreadyInstance(player, drmConfig, type);
        } catch (sh e) {
            // An sh thrown by the factory is reported as an error-severity unsupported-DRM
            // exception, with no message and the sh as cause.
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_UNSUPPORTED_DRM, null, e);
        }
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public boolean isTypeSupported(TrackRendererPlugin.Type type, DrmConfiguration drmConfig) {
        if (type != TrackRendererPlugin.Type.Audio && type != TrackRendererPlugin.Type.Video) {
            return false;
        }

        if (!DrmUtils.isDrmSupported(Drm.Playready)) {
            return false;
        }
        // Audio tracks are judged by audioDrm and video tracks by drm, so one stream may use
        // PlayReady for only one of them. A null configuration rejects both.
        if (drmConfig == null) {
            return false;
        } else if (type == TrackRendererPlugin.Type.Audio) {
            return drmConfig.audioDrm == Drm.Playready;
        }
        return drmConfig.drm == Drm.Playready;
    }
}
