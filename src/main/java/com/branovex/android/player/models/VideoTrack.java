/*
 * Video track that keeps its quality variants sorted and numbered by position, along with
 * duration, mime type and id. Equality extends Track's index check with these fields and the
 * ordered quality list.
 */
package com.branovex.android.player.models;

import mivevan.afs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoTrack extends Track {
    private final List<VideoTrackQuality> qualities = new ArrayList<>();

    private long durationUs;
    private String mimeType;
    private String id;

    public VideoTrack() {
        // Passes -1 as the duration, which setDurationUs keeps as unknown.
        this(UNKNOWN_INDEX);
    }

    public VideoTrack(long durationUs) {
        this.setDurationUs(durationUs);
    }

    public void addQuality(final VideoTrackQuality quality) {
        this.qualities.add(quality);
        // Sorting uses the qualities' natural order, then each quality's track index is rewritten
        // to its new position; adding one that sorts first moves the existing qualities from 0 and
        // 1 to 1 and 2.
        Collections.sort(this.qualities);
        for (int qualityIndex = 0; qualityIndex < this.qualities.size(); qualityIndex++) {
            this.qualities.get(qualityIndex).setTrackIndex(qualityIndex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        VideoTrack that = (VideoTrack) o;

        if (durationUs != that.durationUs) {
            return false;
        }
        if (!afs.a(mimeType, that.mimeType)) {
            return false;
        }
        if (!afs.a(id, that.id)) {
            return false;
        }
        VideoTrackQuality[] ownQualities = qualities.toArray(new VideoTrackQuality[this.qualities.size()]);
        VideoTrackQuality[] otherQualities = that.qualities.toArray(new VideoTrackQuality[that.qualities.size()]);
        // Both lists are re-sorted on every add, so the element-wise comparison follows sort order
        // rather than insertion order, apart from qualities that compare as equal.
        return Arrays.equals(ownQualities, otherQualities);
    }

    public long getDurationUs() {
        return durationUs;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public List<VideoTrackQuality> getQualities() {
        // Read-only view of the live list, so later addQuality calls show through it.
        return Collections.unmodifiableList(qualities);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Long.valueOf(this.durationUs).hashCode();
        result = 31 * result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + this.qualities.hashCode();
        return result;
    }

    public void setDurationUs(long durationUs) {
        // Any negative duration becomes -1 (for example, -5 becomes -1); zero and positive values
        // are kept.
        this.durationUs = durationUs < 0 ? UNKNOWN_INDEX : durationUs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

}
