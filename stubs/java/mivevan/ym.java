// Stand-in for the media engine's SampleStream (obfuscated name ym).
package mivevan;

public interface ym {
    /** maybeThrowError */
    void c();
}
