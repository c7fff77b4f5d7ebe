// Stand-in for the media engine's FrameworkMediaCrypto (obfuscated name se): keeps the DRM scheme and session id.
package mivevan;

import java.util.UUID;

public final class se {
    public final UUID uuid;
    public final byte[] sessionId;

    public se(UUID uuid, byte[] sessionId) {
        this.uuid = uuid;
        this.sessionId = sessionId;
    }
}
