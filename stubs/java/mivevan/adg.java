// Stand-in for the media engine's BaseTrackSelection (obfuscated name adg): holds its group and tracks.
package mivevan;

import java.util.List;

public abstract class adg implements adk {
    protected final ys group;
    protected final int length;
    protected final int[] tracks;

    public adg(ys group, int... tracks) {
        this.group = group;
        // The given order and array are kept; the library's selection sorts tracks by decreasing
        // bitrate and needs at least one.
        this.tracks = tracks;
        this.length = tracks.length;
    }

    @Override
    public final Format getFormat(int index) {
        return (Format) group.a(tracks[index]);
    }

    @Override
    public final Format getSelectedFormat() {
        return getFormat(getSelectedIndex());
    }

    @Override
    public final int length() {
        return length;
    }

    /** Whether the track is blacklisted; nothing blacklists tracks in the stand-in. */
    protected final boolean isBlacklisted(int index, long nowMs) {
        return false;
    }

    public void enable() {
    }

    public void disable() {
    }

    public void onDiscontinuity() {
    }

    /** Keeps the whole queue. */
    public int evaluateQueueSize(long playbackPositionUs, List<? extends zk> queue) {
        return queue.size();
    }

    public abstract void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs,
                                             long availableDurationUs, List<? extends zk> queue,
                                             zl[] mediaChunkIterators);
}
