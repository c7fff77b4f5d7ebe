// Stand-in for the media engine's TrackSelectionArray (obfuscated name adl): holds the selections.
package mivevan;

/** Holds the selections, null where a renderer has none. */
public class adl {
    /** length */
    public final int a_4;
    private final TrackSelection[] selections;

    public adl(TrackSelection... selections) {
        this.selections = selections;
        this.a_4 = selections.length;
    }

    /** get */
    public adk a(int index) {
        return (adk) selections[index];
    }

    TrackSelection[] all() {
        return selections.clone();
    }
}
