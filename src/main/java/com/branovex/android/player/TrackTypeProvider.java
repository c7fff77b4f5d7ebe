package com.branovex.android.player;

import mivevan.qc;

/**
 * The {@link TrackTypeProvider} is used to provide a way of associating {@link Format}'s with
 * arbitrary track types.
 */
public abstract class TrackTypeProvider {

    /**
     * Unknown / default track type.
     */
    public static final int TYPE_UNDEFINED = 0;
    /**
     * Provides the track type to use.
     * @param format The {@link Format} to check a type for
     * @return The track type for the received format
     */
    public abstract
    int getTrackType(final qc format);

    /**
     * Provides the group type of a track group with a track of the given type added
     * @param groupType the type of the track group so far
     * @param trackType the type of a track within the group
     * @return The group type
     */
    public abstract
    int getGroupType(final int groupType, final int trackType);

    /**
     * The type weight is used to determine the track selection list in case the track selection
     * algorithm needs to choose a fallback track for a certain type.
     * @param trackType the track type
     * @return The weight of the track type
     */
    public abstract float getTrackTypeWeight(final int trackType);

    /**
     * Determines if tracks with these types can play together.
     * @param trackTypeOne the first track type
     * @param trackTypeTwo the second track type
     * @return true if the types overlap
     */
    public abstract boolean typesOverlap(final int trackTypeOne, final int trackTypeTwo);
}
