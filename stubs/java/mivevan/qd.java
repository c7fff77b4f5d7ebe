// Stand-in for the media engine's FormatHolder (obfuscated name qd): holds the format last read.
package mivevan;

public final class qd {
    /** format */
    public qc a;
}
