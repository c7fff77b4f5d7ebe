// Stand-in for the media engine's TrackGroup (obfuscated name ys; readable alias TrackGroup): holds its formats.
package mivevan;

public class ys {
    /** Number of formats. */
    public final int length;
    /** The fork's group id. */
    public final int a;
    /** The fork's trick-mode group ids. */
    public final int[] a_5;
    private final qc[] formats;

    /**
     * Lacks the engine's indexOf, equals and hashCode.
     */
    public ys(int id, int[] trickModeIds, qc... formats) {
        this.a = id;
        this.a_5 = trickModeIds;
        this.formats = formats;
        this.length = formats.length;
    }

    /** getFormat */
    public qc a(int index) {
        return formats[index];
    }
}
