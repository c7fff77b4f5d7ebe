// Stand-in for the media engine's TrackGroupArray under its readable name: an alias of yt, which holds the groups.
package mivevan;

public class TrackGroupArray extends yt {
    public TrackGroupArray(TrackGroup... groups) {
        super(groups);
    }

    public TrackGroup get(int index) {
        return (TrackGroup) a(index);
    }
}
