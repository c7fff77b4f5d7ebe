/*
 * Adjusts the codec decisions of an afz video renderer through PlayerSDK switches: whether codec
 * reuse is adaptive, a forced codec reset on matched devices when a new stream's SPS reports more
 * reference frames, replacing the third codec max value, adding a blank-buffers key to the
 * MediaFormat, and overriding the dummy surface choice. maxReferenceFrames holds the largest count
 * seen across format changes and stays -1 until first computed.
 */
package com.branovex.android.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;

import mivevan.afd;
import mivevan.afz;
import mivevan.agc;
import mivevan.qc;
import mivevan.sb;
import mivevan.vy;
import mivevan.wa;

class ExtendedMediaCodecVideoTrackRenderer extends afz {
    private static final String TAG = "VideoTrackRenderer";
    private int maxReferenceFrames = -1;
    /**
     * Evaluated once per instance at construction; it matches two DEVICE names ignoring case, or a
     * HARDWARE string lowercased to qcom or qualcomm.
     */
    private boolean codecNeedsRefFrameWorkaround = codecNeedsRefFrameWorkaround();

    private final boolean pushBlackScreen;

    ExtendedMediaCodecVideoTrackRenderer(Context context, wa mediaCodecSelector, long allowedJoiningTimeMs, sb drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, agc eventListener, int maxDroppedFrameCountToNotify, boolean pushBlackScreen) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, maxDroppedFrameCountToNotify);
        this.pushBlackScreen = pushBlackScreen;
    }

    private boolean codecNeedsRefFrameWorkaround() {
        // Devices and hardware platforms that need the reference frame workaround
        boolean isHwp7Device = Build.DEVICE.equalsIgnoreCase("hwp7");
        boolean isHwAleHDevice = Build.DEVICE.equalsIgnoreCase("hwALE-H");
        boolean isQualcommHardware = Build.HARDWARE.toLowerCase().equals("qcom") || Build.HARDWARE.toLowerCase().equals("qualcomm");
        return isHwp7Device || isHwAleHDevice || isQualcommHardware;
    }

    /**
     * Returns the j value of the first SPS found across the format's init data arrays, or -1 for a
     * null format, empty init data, or no SPS.
     */
    private int getMaxReferenceFrames(qc format) {
        if (format != null && format.a_6 != null && format.a_6.size() != 0) {
            for (byte[] extra : format.a_6) {
                // Scan the initialization data for the SPS NAL unit
                int offset = 0;
                int limit = extra.length;
                boolean[] prefixFlags = new boolean[3];
                while (true) {
                    // The scan of one array ends once the returned offset equals limit, and moves
                    // on to the next array.
                    offset = afd.a(extra, offset, limit, prefixFlags);
                    if (offset == limit) {
                        break;
                    }
                    // NAL unit type 7 is the sequence parameter set
                    if (afd.b(extra, offset) == 7) {
                        return afd.a_5(extra, offset + 3, limit).j;
                    }
                    offset = offset + 3;
                }
            }
        }
        return -1;
    }

    @Override
    public int canKeepCodec(MediaCodec codec, vy codecInfo, qc oldFormat, qc newFormat) {

        boolean adaptive;
        // Value 2 disables adaptive reuse; 1 logs and, like every other value including 0, enables
        // it.
        switch (PlayerSDK.FAST_BITRATE_SWITCHING) {
            case 1:
                Log.i(TAG, "Force enabled fast bitrate switching");
                // All fall through
            default:
                adaptive = true;
                break;
            case 2:
                Log.i(TAG, "Force disabled fast bitrate switching");
                adaptive = false;
                break;
        }


        // When the a_5 flag of codecInfo disagrees with the chosen setting, a replacement is built
        // from its other fields before being handed to super.
        if (adaptive != codecInfo.a_5) {
            codecInfo = vy.a(codecInfo.a, codecInfo.b, codecInfo.c, codecInfo.a_4, !adaptive, codecInfo.c_2);
        }

        // Reset the decoder when the number of reference frames grows
        if (PlayerSDK.ENABLE_MAX_REF_FRAME_WORKAROUND && codecNeedsRefFrameWorkaround) {
            // The old format's count is read lazily on the first format change; it can stay -1 if
            // oldFormat has no SPS.
            if (maxReferenceFrames < 0) {
                maxReferenceFrames = getMaxReferenceFrames(oldFormat);
            }

            if (newFormat != null && oldFormat != null) {
                int newMaxReferenceFrames = getMaxReferenceFrames(newFormat);
                // Example: with a running max of 4 and a new format reporting 5, max becomes 5 and
                // 0 is returned without consulting super, matching the reset log; a later format
                // with 5 or 3 leaves max at 5 and falls through to super. A new format with no SPS
                // (-1) skips this check.
                if (newMaxReferenceFrames >= 0) {
                    boolean increased = newMaxReferenceFrames > maxReferenceFrames;
                    maxReferenceFrames = Math.max(maxReferenceFrames, newMaxReferenceFrames);
                    if (increased) {
                        Log.i(TAG, "Number of reference frames increased to " + maxReferenceFrames + ". Resetting decoder!");
                        return 0;
                    }
                }
            }
        }
        return super.canKeepCodec(codec, codecInfo, oldFormat, newFormat);
    }

    @Override
    public afz.a getCodecMaxValues(vy codecInfo, qc format, qc[] streamFormats) {
        afz.a result = super.getCodecMaxValues(codecInfo, format, streamFormats);

        if (PlayerSDK.FORCE_VIDEO_CODEC_MAX_INPUT_SIZE_UNKNOWN) {
            // Keeps the first two values from super and replaces only the third with -1.
            return new afz.a(result.a, result.b, -1);
        } else {
            return result;
        }
    }

    @Override
    public MediaFormat getMediaFormat(qc format, String codecMimeType, afz.a codecMaxValues, float codecOperatingRate, boolean deviceNeedsAutoFrcWorkaround, int tunnelingAudioSessionId) {
        MediaFormat mediaFormat = super.getMediaFormat(format, codecMimeType, codecMaxValues, codecOperatingRate, deviceNeedsAutoFrcWorkaround, tunnelingAudioSessionId);
        // The key is added only on KITKAT (API 19) and later.
        if (pushBlackScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mediaFormat.setInteger("push-blank-buffers-on-shutdown", 1);
        }

        Log.i(TAG, "Media Format use to configure codec: " + mediaFormat.toString());

        return mediaFormat;
    }

    @Override
    public boolean shouldUseDummySurface(vy codecInfo) {
        // Mode 0 defers to super, mode 2 forces false, and any other value forces true.
        if (PlayerSDK.DUMMY_SURFACE_MODE == 0) {
            return super.shouldUseDummySurface(codecInfo);
        } else {
            return PlayerSDK.DUMMY_SURFACE_MODE != 2;
        }
    }
}
