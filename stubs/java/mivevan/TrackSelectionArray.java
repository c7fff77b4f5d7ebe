// Stand-in for the media engine's TrackSelectionArray under its readable name: an alias of adl.
package mivevan;

public class TrackSelectionArray extends adl {
    public TrackSelectionArray(TrackSelection... selections) {
        super(selections);
    }

    public TrackSelection get(int index) {
        return a(index);
    }

    public TrackSelection[] getAll() {
        return all();
    }
}
