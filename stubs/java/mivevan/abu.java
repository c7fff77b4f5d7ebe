// Stand-in for the media engine's DecoderInputBuffer (obfuscated name abu): a sample buffer.
package mivevan;

import java.nio.ByteBuffer;

/**
 * A sample buffer. The stand-in reads no samples into it, so it is never flagged as end of stream or
 * decode-only.
 */
public class abu {
    public ByteBuffer data;
    public long timeUs;
    public long subsampleOffsetUs;

    public abu() {
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
    }

    public void flip() {
        data.flip();
    }

    public boolean isDecodeOnly() {
        return false;
    }

    public boolean isEndOfStream() {
        return false;
    }
}
