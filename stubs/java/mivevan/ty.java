// Stand-in for the media engine's PsshAtomUtil (obfuscated name ty): builds and reads version-0 PSSH boxes.
package mivevan;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class ty {
    private static final int TYPE_PSSH = 0x70737368; // "pssh"

    private ty() {
    }

    /** buildPsshAtom(systemId, data) */
    public static byte[] a(UUID systemId, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        ByteBuffer atom = ByteBuffer.allocate(32 + dataLength);
        atom.putInt(32 + dataLength);
        atom.putInt(TYPE_PSSH);
        atom.putInt(0); // version 0, no flags
        atom.putLong(systemId.getMostSignificantBits());
        atom.putLong(systemId.getLeastSignificantBits());
        atom.putInt(dataLength);
        if (dataLength != 0) {
            atom.put(data);
        }
        return atom.array();
    }

    /** parseSchemeSpecificData: the data of a PSSH box for {@code uuid}, or null if it is none. */
    public static byte[] a(byte[] atom, UUID uuid) {
        Pssh pssh = parse(atom);
        return pssh == null || (uuid != null && !uuid.equals(pssh.uuid)) ? null : pssh.data;
    }

    /** parseUuid: the system id of a PSSH box, or null if it is none. */
    public static UUID a_5(byte[] atom) {
        Pssh pssh = parse(atom);
        return pssh == null ? null : pssh.uuid;
    }

    private static Pssh parse(byte[] atom) {
        if (atom == null || atom.length < 32) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(atom);
        int size = buffer.getInt();
        if (size != atom.length || buffer.getInt() != TYPE_PSSH) {
            return null;
        }
        int version = (buffer.getInt() >> 24) & 0xFF;
        if (version > 1) {
            return null;
        }
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        if (version == 1) {
            int keyIdCount = buffer.getInt();
            if (keyIdCount < 0 || buffer.remaining() < keyIdCount * 16L + 4) {
                return null;
            }
            buffer.position(buffer.position() + 16 * keyIdCount);
        }
        int dataSize = buffer.getInt();
        if (dataSize != buffer.remaining()) {
            return null;
        }
        byte[] data = new byte[dataSize];
        buffer.get(data);
        return new Pssh(uuid, data);
    }

    private static final class Pssh {
        final UUID uuid;
        final byte[] data;

        Pssh(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }
}
