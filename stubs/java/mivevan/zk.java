// Stand-in for the media engine's MediaChunk (obfuscated name zk): keeps its format and times.
package mivevan;

public class zk {
    /** trackFormat */
    public final qc a_6;
    /** startTimeUs */
    public final long c;
    /** endTimeUs */
    public final long d;

    public zk(qc trackFormat, long startTimeUs, long endTimeUs) {
        this.a_6 = trackFormat;
        this.c = startTimeUs;
        this.d = endTimeUs;
    }
}
