// Stand-in for the media engine's SubtitleInputBuffer/DecoderInputBuffer (obfuscated name abu): a sample buffer.
package mivevan;

import java.nio.ByteBuffer;

public class abu {
    public static final int BUFFER_FLAG_END_OF_STREAM = 1 << 2;
    public static final int BUFFER_FLAG_DECODE_ONLY = 1 << 31;

    public ByteBuffer data;
    public long timeUs;
    public long subsampleOffsetUs;
    private int flags;

    public abu() {
    }

    public void clear() {
        flags = 0;
        if (data != null) {
            data.clear();
        }
    }

    public void flip() {
        data.flip();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isDecodeOnly() {
        return (flags & BUFFER_FLAG_DECODE_ONLY) != 0;
    }

    public boolean isEndOfStream() {
        return (flags & BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
