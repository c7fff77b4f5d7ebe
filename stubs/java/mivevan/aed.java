// Stand-in for the media engine's DataSpec (obfuscated name aed; readable alias DataSpec): keeps what it is given.
package mivevan;

import android.net.Uri;

public class aed {
    public final Uri a;          // uri
    public final byte[] b;       // httpBody
    public final long a_6;       // absoluteStreamPosition
    public final long b_3;       // position
    public final long c;         // length
    public final String a_7;     // key
    public final int b_4;        // flags

    // readable spellings of the same values
    public final Uri uri;
    public final long length;

    public aed(Uri uri) {
        this(uri, 0);
    }

    public aed(Uri uri, int flags) {
        this(uri, null, 0, 0, C.LENGTH_UNSET, null, flags);
    }

    public aed(Uri uri, long absoluteStreamPosition, long length, String key) {
        this(uri, null, absoluteStreamPosition, absoluteStreamPosition, length, key, 0);
    }

    /**
     * No argument checks here; the library's DataSpec rejects negative positions and a length that
     * is neither positive nor unset.
     */
    public aed(Uri uri, byte[] httpBody, long absoluteStreamPosition, long position, long length, String key,
               int flags) {
        this.a = this.uri = uri;
        this.b = httpBody;
        this.a_6 = absoluteStreamPosition;
        this.b_3 = position;
        this.c = this.length = length;
        this.a_7 = key;
        this.b_4 = flags;
    }
}
