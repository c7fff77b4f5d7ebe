// Stand-in for the media engine's DrmInitData under its readable name: an alias of rz, which holds the data.
package mivevan;

import java.util.UUID;

public class DrmInitData extends rz {
    public DrmInitData(SchemeData... schemeDatas) {
        super(schemeDatas);
    }

    /** SchemeData under its readable name: an alias of rz.a. */
    public static class SchemeData extends rz.a {
        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            super(uuid, mimeType, data);
        }
    }
}
