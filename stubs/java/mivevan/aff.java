// Stand-in for the media engine's ParsableByteArray (obfuscated name aff): a byte array with a read position.
package mivevan;

public final class aff {
    /** data */
    public byte[] a_4 = new byte[0];
    private int position;
    private int limit;

    /** reset(data, limit) */
    public void a(byte[] data, int limit) {
        this.a_4 = data;
        this.limit = limit;
        this.position = 0;
    }

    /** bytesLeft */
    public int a_5() {
        return limit - position;
    }

    /** getPosition */
    public int c() {
        return position;
    }

    /** skipBytes */
    public void d(int bytes) {
        position += bytes;
    }

    /** readInt (big-endian) */
    public int k() {
        return (a_4[position++] & 0xFF) << 24 | (a_4[position++] & 0xFF) << 16 | (a_4[position++] & 0xFF) << 8
                | (a_4[position++] & 0xFF);
    }
}
