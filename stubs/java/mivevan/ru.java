// Stand-in for the media engine's DecoderCounters (obfuscated name ru; readable alias DecoderCounters): decoder
// event counts, which the stand-in (decoding nothing) leaves at zero.
package mivevan;

public class ru {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int renderedOutputBufferCount;
    public int droppedBufferCount;
}
