/*
 * Wraps one platform MediaDrm for a scheme UUID behind the ExoMediaDrm interface, mostly
 * forwarding each call unchanged. Instances come only from newInstance, which turns any failure to
 * open the platform DRM into a DrmCryptoException. Key and provisioning requests are copied into
 * ExoMediaDrm value types, and events are re-sent with this wrapper as their source. closeSession
 * and releaseAsync queue work on one executor shared by all instances, so they run one at a time,
 * in the order they were queued.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.os.Build;

import mivevan.DrmCryptoException;
import mivevan.ExoMediaDrm;
import mivevan.rz;
import mivevan.sd;
import mivevan.se;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The platform MediaDrm of one DRM scheme, with the session, key and provisioning calls the SDK's
 * DRM session managers make. The asynchronous close and release run in call order on one shared
 * background thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BranovexMediaDrm implements ExoMediaDrm<se> {

    /**
     * One thread serves every instance, so queued closes and releases of all DRMs run one after
     * another in queue order.
     */
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    private final UUID uuid;
    private final MediaDrm mediaDrm;

    private BranovexMediaDrm(UUID uuid, MediaDrm mediaDrm) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
    }

    /**
     * @throws DrmCryptoException if the device has no MediaDrm for the scheme or it can not be
     *                            opened
     */
    public static BranovexMediaDrm newInstance(UUID uuid) throws DrmCryptoException {
        try {
            // The MediaDrm constructor throws for a scheme the device does not support. Any
            // exception is wrapped, with the UUID in the message.
            return new BranovexMediaDrm(uuid, new MediaDrm(uuid));
        } catch (Exception e) {
            throw new DrmCryptoException("Unable to instantiate MediaDrm for " + uuid + ": " + e.getMessage(), e);
        }
    }

    public void setOnEventListener(final sd.b<? super se> listener) {
        // A null listener clears the platform listener. Otherwise each event is re-sent with this
        // wrapper, not the platform MediaDrm, as its source.
        mediaDrm.setOnEventListener(listener == null ? null : new MediaDrm.OnEventListener() {
            @Override
            public void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
                listener.onEvent(BranovexMediaDrm.this, sessionId, event, extra, data);
            }
        });
    }

    public byte[] openSession() throws NotProvisionedException, ResourceBusyException {
        return mediaDrm.openSession();
    }

    public void closeSessionSync(byte[] sessionId) {
        mediaDrm.closeSession(sessionId);
    }

    /**
     * Returns at once, and the session stays open until the executor reaches it. Use
     * closeSessionSync when the close must be finished before going on.
     */
    public void closeSession(final byte[] sessionId) {
        ASYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mediaDrm.closeSession(sessionId);
            }
        });
    }

    /**
     * @param scope        the session id, or the key set id of an offline licence to release
     * @param schemeDatas  the init data of the keys; null for a release request
     */
    public ExoMediaDrm.KeyRequest getKeyRequest(byte[] scope, List<rz.a> schemeDatas, int keyType,
                              HashMap<String, String> optionalParameters) throws NotProvisionedException {
        byte[] initData = null;
        String mimeType = null;
        // Only the first scheme data entry is used. Null or empty schemeDatas passes null init
        // data and a null mime type, which is the form of a release request.
        if (schemeDatas != null && !schemeDatas.isEmpty()) {
            rz.a schemeData = schemeDatas.get(0);
            initData = schemeData.a_6;
            mimeType = schemeData.b;
        }
        MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope, initData, mimeType, keyType, optionalParameters);
        return new ExoMediaDrm.KeyRequest(request.getData(), request.getDefaultUrl());
    }

    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws NotProvisionedException, DeniedByServerException {
        return mediaDrm.provideKeyResponse(scope, response);
    }

    public ExoMediaDrm.ProvisionRequest getProvisionRequest() {
        MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
        return new ExoMediaDrm.ProvisionRequest(request.getData(), request.getDefaultUrl());
    }

    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        mediaDrm.provideProvisionResponse(response);
    }

    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        return mediaDrm.queryKeyStatus(sessionId);
    }

    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        mediaDrm.restoreKeys(sessionId, keySetId);
    }

    /**
     * Makes no platform call: the result is built from the scheme UUID and the session id alone.
     */
    public se createMediaCrypto(byte[] sessionId) throws MediaCryptoException {
        return new se(uuid, sessionId);
    }

    public String getPropertyString(String propertyName) {
        return mediaDrm.getPropertyString(propertyName);
    }

    public void setPropertyString(String propertyName, String value) {
        mediaDrm.setPropertyString(propertyName, value);
    }

    public void release() {
        mediaDrm.release();
    }

    /**
     * Returns before the release runs. The platform MediaDrm must not be used after this call,
     * since the release may already have happened.
     */
    public void releaseAsync() {
        ASYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mediaDrm.release();
            }
        });
    }
}
