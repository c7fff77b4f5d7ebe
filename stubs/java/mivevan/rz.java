// Stand-in for the media engine's DrmInitData (obfuscated name rz; readable alias DrmInitData): holds scheme data.
package mivevan;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public class rz {
    /** schemeType */
    public final String a_3;
    private final rz.a[] schemeDatas;

    public rz(rz.a... schemeDatas) {
        this(null, schemeDatas);
    }

    public rz(String schemeType, rz.a... schemeDatas) {
        this.a_3 = schemeType;
        // Keeps the given array in its order, uncopied, so equals depends on that order; the
        // library sorts a copy.
        this.schemeDatas = schemeDatas == null ? new rz.a[0] : schemeDatas;
    }

    /** get(uuid): the scheme data for the DRM scheme, or null. */
    public rz.a a(UUID uuid) {
        for (rz.a schemeData : schemeDatas) {
            if (schemeData.a.equals(uuid)) {
                return schemeData;
            }
        }
        return null;
    }

    /** Whether each scheme data of {@code other} is here with the same scheme and data. */
    public boolean b(rz other) {
        if (other == null) {
            return false;
        }
        for (rz.a schemeData : other.schemeDatas) {
            rz.a own = a(schemeData.a);
            if (own == null || !Arrays.equals(own.a_6, schemeData.a_6)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof rz)) {
            return false;
        }
        rz other = (rz) obj;
        return Objects.equals(a_3, other.a_3) && Arrays.equals(schemeDatas, other.schemeDatas);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(a_3) + Arrays.hashCode(schemeDatas);
    }

    /** SchemeData */
    public static class a {
        /** uuid */
        public final UUID a;
        /** mimeType */
        public final String b;
        /** data */
        public final byte[] a_6;

        public a(UUID uuid, String mimeType, byte[] data) {
            // Accepts a null uuid or MIME type, which the library's SchemeData rejects; a null
            // uuid here makes a lookup throw when it reaches this entry.
            this.a = uuid;
            this.b = mimeType;
            this.a_6 = data;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof rz.a)) {
                return false;
            }
            rz.a other = (rz.a) obj;
            return Objects.equals(a, other.a) && Objects.equals(b, other.b) && Arrays.equals(a_6, other.a_6);
        }

        @Override
        public int hashCode() {
            return Objects.hash(a, b) * 31 + Arrays.hashCode(a_6);
        }
    }
}
