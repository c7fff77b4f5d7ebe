// Stand-in for the media engine's TrackSelector: the selection hooks.
package mivevan;

/** The selection hooks; the stand-in player selects no tracks, so an invalidation has no one to tell. */
public abstract class TrackSelector {
    public abstract TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities,
                                                     TrackGroupArray trackGroups, MediaSource.MediaPeriodId periodId,
                                                     Timeline timeline) throws ExoPlaybackException;

    public abstract void onSelectionActivated(Object info);

    /** Tells the player that the selections are no longer valid. */
    protected final void invalidate() {
    }
}
