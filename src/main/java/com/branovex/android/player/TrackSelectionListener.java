package com.branovex.android.player;

/**
 * Video quality choices of the adaptive track selection.
 */
public interface TrackSelectionListener {

    /**
     * @param index              the index of the selected quality in the track's format list
     * @param reason             the selection reason (1 initial, 2 manual, 3 adaptive...)
     * @param reasonDescription  what led to the choice
     * @param bufferedDurationUs the buffered duration when the choice was made
     * @param bitrateEstimate    the bandwidth estimate in bits/sec the choice was based on
     */
    void onVideoQualityChanged(PlayerController playerController, int index, int reason, String reasonDescription,
                               long bufferedDurationUs, long bitrateEstimate);
}
