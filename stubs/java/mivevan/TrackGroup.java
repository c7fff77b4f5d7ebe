// Stand-in for the media engine's TrackGroup under its readable name: an alias of ys, which holds the formats.
package mivevan;

public class TrackGroup extends ys {
    public TrackGroup(int id, int[] trickModeIds, Format... formats) {
        super(id, trickModeIds, formats);
    }

    public Format getFormat(int index) {
        return (Format) a(index);
    }
}
