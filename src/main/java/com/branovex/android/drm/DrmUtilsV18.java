/*
 * Probes the DRM schemes that DrmUtils reports as supported and records a SecurityLevel for each
 * in the caller's securityLevels map. For Playready and then Widevine, initSecurityLevelsV18 opens
 * a BranovexMediaDrm, reads its "securityLevel" property through getSecurityLevelFromMediaDrm, and
 * releases the instance before the next scheme is tried.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.os.Build;

import com.branovex.android.SdkConsts;

import mivevan.eo;
import mivevan.DrmCryptoException;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class DrmUtilsV18 {
    static void initSecurityLevelsV18(eo<Drm, SecurityLevel> securityLevels) {
        final List<Drm> supportedDRM = DrmUtils.getSupportedDRM();
        BranovexMediaDrm mediaDrm = null;
        if (supportedDRM.contains(Drm.Playready)) {
            // A scheme whose BranovexMediaDrm cannot be created is simply left out of
            // securityLevels, because the DrmCryptoException is swallowed instead of ending the
            // whole call.
            try {
                mediaDrm = DrmUtils.createMediaDrm(SdkConsts.PLAYREADY_UUID, false);
                securityLevels.put(Drm.Playready, getSecurityLevelFromMediaDrm(mediaDrm));
            } catch (DrmCryptoException ignored) {
            } finally {
                if (mediaDrm != null) {
                    mediaDrm.release();
                    // Resetting the shared variable keeps the Widevine block's finally from
                    // releasing the already released Playready instance a second time if Widevine
                    // creation throws.
                    mediaDrm = null;
                }
            }
        }
        if (supportedDRM.contains(Drm.Widevine)) {
            try {
                mediaDrm = DrmUtils.createMediaDrm(SdkConsts.WIDEVINE_UUID, false);
                securityLevels.put(Drm.Widevine, getSecurityLevelFromMediaDrm(mediaDrm));
            } catch (DrmCryptoException ignored) {
            } finally {
                if (mediaDrm != null) {
                    mediaDrm.release();
                    mediaDrm = null;
                }
            }
        }
    }

    /**
     * Maps "L1" to SECURE_MEDIA_PATH and "L2" to ROOT_OF_TRUST; any other value falls back to
     * SOFTWARE, and so does a null property (a switch on a null String throws) or any failure
     * while reading it.
     */
    private static SecurityLevel getSecurityLevelFromMediaDrm(BranovexMediaDrm mediaDrm) {
        try {
            String securityLevel = mediaDrm.getPropertyString("securityLevel");
            switch (securityLevel) {
                case "L1":
                    return SecurityLevel.SECURE_MEDIA_PATH;
                case "L2":
                    return SecurityLevel.ROOT_OF_TRUST;
                default:
                    return SecurityLevel.SOFTWARE;
            }
        } catch (Exception e) {
            return SecurityLevel.SOFTWARE;
        }
    }
}
