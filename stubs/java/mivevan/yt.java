// Stand-in for the media engine's TrackGroupArray (obfuscated name yt): holds its groups.
package mivevan;

/** Holds its groups. */
public class yt {
    /** length */
    public final int b;
    /** length, readable spelling */
    public final int length;
    private final ys[] groups;

    public yt(ys... groups) {
        this.groups = groups;
        this.b = this.length = groups.length;
    }

    /** get */
    public ys a(int index) {
        return groups[index];
    }
}
