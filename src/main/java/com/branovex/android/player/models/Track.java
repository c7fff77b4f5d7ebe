/*
 * Base for player track models, holding the track's index, its original track and group indices,
 * optional DASH descriptors and trick-mode ids. Equality and hashing rest on the three indices
 * alone, and subclasses extend both. A static label locale is shared by every track.
 */
package com.branovex.android.player.models;

import com.branovex.android.player.DashDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Track {
    public static final int UNKNOWN_INDEX = -1;

    /**
     * Mutable and shared by all instances; SubtitleTrack.getLabel uses it and falls back to the
     * default locale when it is null.
     */
    public static Locale LABEL_LOCALE;

    /**
     * All three indices start at UNKNOWN_INDEX (-1) until set.
     */
    private int trackIndex = UNKNOWN_INDEX;
    private List<DashDescriptor> descriptors;
    private int originalTrackIndex = UNKNOWN_INDEX;
    private int originalGroupIndex = UNKNOWN_INDEX;
    private int[] trickModeIds;

    public void addDescriptor(final DashDescriptor descriptor) {
        // The list is created on first add, so getDescriptors returns null until then unless
        // setDescriptors supplied a list; a supplied list is appended to directly.
        if (descriptors == null) {
            descriptors = new ArrayList<>();
        }
        descriptors.add(descriptor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same runtime class, which lets subclass equals methods cast after
        // calling this one. Descriptors and trick-mode ids are not compared.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Track track = (Track) o;

        return trackIndex == track.trackIndex
                && originalTrackIndex == track.originalTrackIndex
                && originalGroupIndex == track.originalGroupIndex;
    }

    public List<DashDescriptor> getDescriptors() {
        return descriptors;
    }

    public int getOriginalGroupIndex() {
        return originalGroupIndex;
    }

    public int getOriginalTrackIndex() {
        return originalTrackIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Integer.valueOf(trackIndex).hashCode();
        result = 31 * result + Integer.valueOf(originalTrackIndex).hashCode();
        result = 31 * result + Integer.valueOf(originalGroupIndex).hashCode();
        return result;
    }

    public boolean isTrickModeTrack(int trickModeIndex) {
        if (trickModeIds == null) {
            return false;
        }
        boolean isTrickMode = false;
        // Stops at the first match, and a null array gives false. For ids {3, 7}, an index of 7
        // returns true.
        for (int i = 0; i < trickModeIds.length && !isTrickMode; i++) {
            isTrickMode = trickModeIndex == trickModeIds[i];
        }
        return isTrickMode;
    }

    public void setDescriptors(List<DashDescriptor> descriptors) {
        this.descriptors = descriptors;
    }

    public void setOriginalGroupIndex(int index) {
        originalGroupIndex = index;
    }

    public void setOriginalTrackIndex(int index) {
        originalTrackIndex = index;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setTrickModeIds(int[] trickModeIds) {
        this.trickModeIds = trickModeIds;
    }
}
