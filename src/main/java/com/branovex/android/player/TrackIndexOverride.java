package com.branovex.android.player;

import mivevan.TrackGroup;
import mivevan.TrackGroupArray;

/**
 * Special track override that will allow pinning a specific track index within track group.
 * By using a specific track index you can override the abr of the current stream.
 */
public class TrackIndexOverride {

    /**
     * The index of the track group to override.
     */
    public final int trackGroupIndex;

    /**
     * The index of the track to override.
     */
    public final int trackIndex;

    /**
     * @param trackGroupIndex the index of the track group.
     * @param trackIndex      the index of the track.
     */
    public TrackIndexOverride(int trackGroupIndex, int trackIndex) {
        this.trackGroupIndex = trackGroupIndex;
        this.trackIndex = trackIndex;
    }

    /**
     * Check if the overriden track does exist in the {@link TrackGroupArray}.
     * @param trackGroups the available track groups
     * @return true if both the track group index and the track index are in range
     */
    public boolean isValid(final TrackGroupArray trackGroups) {
        boolean res = true;
        // This assignment replaces the initial true, so the group index is always checked first.
        res = trackGroupIndex >= 0 && trackGroupIndex < trackGroups.length;
        if(res) {
            final TrackGroup tg = trackGroups.get(trackGroupIndex);
            // A null group counts as invalid. Negative indexes are rejected for both the group and
            // the track.
            res = tg != null && trackIndex >= 0 && trackIndex < tg.length;
        }
        return res;
    }
}
