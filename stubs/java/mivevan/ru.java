// Stand-in for the media engine's DecoderCounters (obfuscated name ru): counts nothing.
package mivevan;

/** Decoder event counts, which the stand-in (decoding nothing) leaves at zero. */
public class ru {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int renderedOutputBufferCount;
    public int droppedBufferCount;
}
