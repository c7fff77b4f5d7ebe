/*
 * Two callbacks receive the new format, a reason code and the media time in ms; only the video one
 * also gets a VideoTrackQuality.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.VideoTrackQuality;

import mivevan.qc;

/**
 * Format switches of the playing audio and video.
 */
public interface FormatChangeListener {

    /**
     * @param quality the model's quality for the new format, or null if it has none
     */
    void onVideoFormatChanged(qc format, int reason, long mediaTimeMs, VideoTrackQuality quality);

    void onAudioFormatChanged(qc format, int reason, long mediaTimeMs);
}
