// Stand-in for the media engine's MediaChunkIterator (obfuscated name zl).
package mivevan;

public interface zl {
    /** next */
    boolean b();

    /** getChunkStartTimeUs */
    long b_3();

    /** getChunkEndTimeUs */
    long c();
}
