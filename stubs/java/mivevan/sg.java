// Stand-in for the media engine's MediaDrmCallback (obfuscated name sg; readable alias MediaDrmCallback).
package mivevan;

import java.util.UUID;

public interface sg {
    byte[] executeProvisionRequest(UUID uuid, sd.c request);

    byte[] executeKeyRequest(UUID uuid, sd.a request);
}
