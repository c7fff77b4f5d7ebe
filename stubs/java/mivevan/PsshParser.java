// Stand-in for the media engine's PsshAtomUtil under the name PsshParser: hands on to ty.
package mivevan;

import java.util.UUID;

public final class PsshParser {
    private PsshParser() {
    }

    public static byte[] getPsshDataForUuid(byte[] atom, UUID uuid) {
        return ty.a(atom, uuid);
    }
}
