// Stand-in for the media engine's FixedTrackSelection: one track of a group, with the reason and data given.
package mivevan;

import java.util.List;

public final class FixedTrackSelection extends adg {
    private final int reason;
    private final Object data;

    public FixedTrackSelection(ys group, int track) {
        this(group, track, C.SELECTION_REASON_UNKNOWN, null);
    }

    public FixedTrackSelection(ys group, int track, int reason, Object data) {
        super(group, track);
        this.reason = reason;
        this.data = data;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public int getSelectionReason() {
        return reason;
    }

    @Override
    public Object getSelectionData() {
        return data;
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                    List<? extends zk> queue, zl[] mediaChunkIterators) {
        // The one track stays selected.
    }
}
