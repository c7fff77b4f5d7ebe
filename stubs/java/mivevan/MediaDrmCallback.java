// Stand-in for the media engine's MediaDrmCallback under its readable name (an sg).
package mivevan;

import java.util.UUID;

/** An sg whose implementers take the readable requests; the sg methods hand on to them. */
public interface MediaDrmCallback extends sg {
    /**
     * Unlike ExoPlayer's MediaDrmCallback, these declare no checked exception, so implementers
     * cannot throw one.
     */
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request);

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request);

    @Override
    default byte[] executeProvisionRequest(UUID uuid, sd.c request) {
        return executeProvisionRequest(uuid, request instanceof ExoMediaDrm.ProvisionRequest
                ? (ExoMediaDrm.ProvisionRequest) request : new ExoMediaDrm.ProvisionRequest(request.a_4(), request.a()));
    }

    @Override
    default byte[] executeKeyRequest(UUID uuid, sd.a request) {
        return executeKeyRequest(uuid, request instanceof ExoMediaDrm.KeyRequest
                ? (ExoMediaDrm.KeyRequest) request : new ExoMediaDrm.KeyRequest(request.a_4(), request.a()));
    }
}
