/*
 * Manages the MediaDrm sessions of one DRM scheme, chosen by uuid, for a player, from opening a
 * session through license fetch to offline key storage. Callers acquire sessions, and each
 * acquisition is stored in a concurrent map keyed by the caller's init data, reused where an
 * existing live session matches. Opening a session builds a key request on the caller's thread. A
 * background HandlerThread sends the request through the callback, and the answer returns on the
 * playback looper, where the keys are provided to the CDM. A provisioning failure triggers a
 * provisioning round before key requests are re-posted. openCount and pendingRelease count
 * acquisitions, so close or a later first acquisition tears down every session together.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.BranovexMediaDrm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.ProvisioningManager;
import com.branovex.android.drm.SimpleMediaDrmCallback;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.KeysExpiredException;

import mivevan.aep;
import mivevan.afs;
import mivevan.rz;
import mivevan.sa;
import mivevan.sd;
import mivevan.se;
import mivevan.sg;
import mivevan.sh;
import mivevan.ty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single manager serves one scheme uuid and one MediaDrm instance. The public entry points
 * synchronize on the manager, but the handler callbacks run on the playback looper or the request
 * thread and take no lock.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BranovexDrmSessionManager implements DrmLicenseManager<se> {
    private static final String TAG = "DrmSessionManager";
    /**
     * Message codes for postResponseHandler and postRequestHandler. MediaDrmHandler uses MediaDrm
     * event constants as its message codes instead, so the two sets never meet in one handler.
     */
    private static final int MSG_PROVISION = 0;
    private static final int MSG_KEYS = 1;
    private static final int MSG_CLOSE_SESSION = 2;

    /**
     * Extra data key for PlayReady custom data.
     */
    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    /**
     * Chooses which scheme data is looked up in init data, and which header conversion
     * prepareInitData attempts when that lookup finds nothing.
     */
    final UUID uuid;
    /**
     * Null only when no DrmConfiguration was given. load and PostKeyRequestHandler then do
     * nothing.
     */
    final sg callback;
    private final TrackRendererPlugin.Type type;
    private final PlayerController playerController;
    private DrmConfiguration drmConfiguration;
    /**
     * Stays true from API 23 up. Below that it is copied from the configuration in the
     * constructor. When it is true, any acquisition after the first opens a secondary session
     * instead of replacing the primary one.
     */
    private boolean keyRotationEnabled = true;

    private final HashMap<String, String> optionalKeyRequestParameters;
    /**
     * Created together with mediaDrmHandler on the first acquisition, bound to the playback
     * looper. closeInternal only clears its queue and keeps the handler.
     */
    PostResponseHandler postResponseHandler;

    // Maps init data to a DRM Session.
    // New sessions will only be opened for init data that no existing session supports.
    private final ConcurrentHashMap<rz, DrmSessionWrapper> sessions;
    /**
     * Set only when the configuration is of this subtype. Its merchant then feeds the Widevine
     * header generated in prepareInitData.
     */
    private DrmTodayConfiguration drmTodayConfiguration;

    /**
     * Created lazily in getSession and set to null, with its thread quit, in closeInternal, so the
     * next first acquisition starts a fresh thread.
     */
    private Handler postRequestHandler;
    private HandlerThread requestHandlerThread;

    /**
     * Fixed by the first acquisition and never reset. getSession compares every later looper
     * against it.
     */
    private Looper playbackLooper;
    MediaDrmHandler mediaDrmHandler;

    /**
     * Counts outstanding acquisitions. releaseSession lowers it and sets pendingRelease when it
     * reaches zero. The actual teardown waits for close or for the next first acquisition.
     */
    private int openCount;
    private boolean pendingRelease;

    private BranovexMediaDrm mediaDrm;
    /**
     * The single non-secondary session. Opening a new primary closes the old one first,
     * synchronously.
     */
    private byte[] primarySessionId;
    /**
     * The most recent secondary session whose keys arrived. onKeyResponse closes the previous one
     * when a non-prefetch secondary replaces it.
     */
    private byte[] additionalSessionId;

    /**
     * The session used by load, restoreKeys, queryKeyStatus and the Widevine persist check. It
     * follows the primary when that opens, and the secondary after a non-prefetch secondary key
     * response.
     */
    private byte[] sessionId;
    /**
     * Offline id whose stored keys were already restored into sessionId, so later sessions skip a
     * second restore. closeInternal clears it.
     */
    private String restoredOfflineId;
    /**
     * Only feeds the log lines of openDrmSession and closeDrmSession.
     */
    private int openSessionCounter = 0;

    /**
     * Only the newest error is kept. getError and every DrmSessionWrapper expose this one value.
     */
    private sa.a lastException;

    /**
     * The callback is chosen by configuration subtype and uuid. With a PlayerController, the
     * callback also gets its request and response modifiers and the DRM connect and read timeouts.
     * Without one, null modifiers are passed.
     */
    public BranovexDrmSessionManager(UUID uuid, PlayerController playerController, DrmConfiguration drmConfiguration, HashMap<String, String> optionalKeyRequestParameters, TrackRendererPlugin.Type type) throws sh {
        this.uuid = uuid;

        this.playerController = playerController;
        this.drmConfiguration = drmConfiguration;
        this.type = type;
        this.sessions = new ConcurrentHashMap<>();

        // Registration happens before the MediaDrm is created, so the controller knows this
        // manager even if the constructor later throws.
        if (playerController != null) {
            this.playerController.registerDrmSession(this);
        }

        // Initialize DRM Callback
        if (drmConfiguration != null) {
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                this.drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                    if (playerController == null) {
                        this.callback = new WidevineDrmTodayCallback(drmTodayConfiguration, null, null);
                    } else {
                        NetworkConfiguration config = playerController.getNetworkConfiguration();
                        this.callback = new WidevineDrmTodayCallback(drmTodayConfiguration, playerController.getRequestModifiers(), playerController.getResponseModifiers(), config.drmConnectionTimeoutMs, config.drmReadTimeoutMs);
                    }
                } else {
                    if (playerController == null) {
                        this.callback = new PlayreadyDrmTodayCallback(drmTodayConfiguration, null, null);
                    } else {
                        NetworkConfiguration config = playerController.getNetworkConfiguration();
                        this.callback = new PlayreadyDrmTodayCallback(drmTodayConfiguration, playerController.getRequestModifiers(), playerController.getResponseModifiers(), config.drmConnectionTimeoutMs, config.drmReadTimeoutMs);
                    }
                }
            } else if (playerController == null) {
                this.callback = new SimpleMediaDrmCallback(drmConfiguration, null, null);
            } else {
                NetworkConfiguration config = playerController.getNetworkConfiguration();
                this.callback = new SimpleMediaDrmCallback(drmConfiguration, playerController.getRequestModifiers(), playerController.getResponseModifiers(),
                        config.drmConnectionTimeoutMs, config.drmReadTimeoutMs);
            }
        } else {
            this.callback = null;
        }

        this.optionalKeyRequestParameters = optionalKeyRequestParameters;

        try {
            // The L3 override is only read when a configuration exists.
            this.mediaDrm = DrmUtils.createMediaDrm(uuid, drmConfiguration != null && drmConfiguration.forceWidevineL3);
            // Below API 23, session sharing is the key-rotation mechanism: it is enabled on API 19
            // to 22 and unavailable below 19, though keyRotationEnabled still takes the configured
            // value there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                this.keyRotationEnabled = this.drmConfiguration.keyRotation;
                if (keyRotationEnabled) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Log.w(TAG, "Unable to enable session sharing on API < 19! Key-Rotation is not supported on this device!");
                    } else {
                        mediaDrm.setPropertyString("sessionSharing", "enable");
                        Log.i(TAG, "Enabled Key-Rotation via session sharing");
                    }
                } else {
                    Log.i(TAG, "Key-Rotation support not enabled");
                }
            }
        } catch (mivevan.DrmCryptoException e) {
            throw new sh(1, e);
        } catch (Exception e) {
            throw new sh(2, e);
        }

        // Registered only after creation succeeded. Events reach onError directly or go through
        // mediaDrmHandler once a playback looper exists.
        mediaDrm.setOnEventListener(new MediaDrmEventListener());

        // Components are initialized last, when callback and mediaDrm are ready.
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            //noinspection unchecked
            component.init(this, this.drmConfiguration, playerController);
        }
    }

    /**
     * No optional key request parameters are passed, so key requests carry none.
     */
    public static BranovexDrmSessionManager newPlayreadyInstance(PlayerController playerController, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws sh {
        return new BranovexDrmSessionManager(SdkConsts.PLAYREADY_UUID, playerController, drmConfiguration, null, type);
    }

    public static BranovexDrmSessionManager newWidevineInstance(PlayerController playerController, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws sh {
        return new BranovexDrmSessionManager(SdkConsts.WIDEVINE_UUID, playerController, drmConfiguration, null, type);
    }

    /**
     * A regular, non-prefetch acquisition. See getSession.
     */
    @Override
    public sa<se> acquireSession(Looper playbackLooper, rz initData) {
        return getSession(playbackLooper, initData, false);
    }

    /**
     * Returns false only when there is no scheme data for uuid and no conversion from the other
     * scheme is possible, or when the scheme type is cbc1, cbcs or cens and the version value is
     * below 24. A null type, cenc or any other type is accepted.
     */
    @Override
    public synchronized boolean canAcquireSession(rz initData) {
        rz.a schemeData = initData.a(uuid);
        if (schemeData == null) {
            // No data for this manager's scheme.
            if (prepareInitData(initData) == null) {
                return false;
            }
        }

        String schemeType = initData.a_3;
        if (schemeType == null || "cenc".equals(schemeType)) {
            // If there is no scheme information, assume cenc.
            return true;
        } else if ("cbc1".equals(schemeType) || "cbcs".equals(schemeType) || "cens".equals(schemeType)) {
            // cbc1, cbcs and cens schemes require API 24 or higher.
            return afs.a_4 >= 24;
        }

        return true;
    }

    public TrackRendererPlugin.Type getTrackType() {
        return type;
    }

    /**
     * Fetches a license synchronously on the calling thread, bypassing the handler threads. This
     * lets it run without any prior acquisition. Video init data is used unless the track type is
     * Audio, and audio init data only when the type is null or Audio. Example: type Video, video
     * data null, audio data present. The first two branches are skipped, and the third loads with
     * the audio data.
     */
    @Override
    public synchronized void load(rz videoInitData, rz audioInitData) throws DeniedByServerException, NotProvisionedException, ResourceBusyException, DrmTodayException {
        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return;
        }

        //load needs to be blocking, so it might be necessary to create a session here already to have it ready for key loading
        if (sessionId == null) {
            try {
                // Forcing openCount to 1 makes a later close run closeInternal, which closes the
                // session opened here.
                if (openCount == 0) {
                    //when createSessions is used need to force openCount > 0
                    openCount++;
                }
                sessionId = openDrmSession();
            } catch (NotProvisionedException e) {
                // Provision synchronously and retry opening the session.
                sd.c request = mediaDrm.getProvisionRequest();
                byte[] response = callback.executeProvisionRequest(uuid, request);
                mediaDrm.provideProvisionResponse(response);
                sessionId = openDrmSession();
            }
        }

        // The offline key type is used only when isOfflineSupported holds, and then the license is
        // also stored.
        int licenseRequestType = MediaDrm.KEY_TYPE_STREAMING;
        if (isOfflineSupported()) {
            licenseRequestType = MediaDrm.KEY_TYPE_OFFLINE;
        }

        Log.d(TAG, "License request key type: " + (licenseRequestType == MediaDrm.KEY_TYPE_OFFLINE ? "offline" : "streaming"));

        boolean loaded = false;

        if (videoInitData != null && (type == null || type != TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with video init data");
            loaded |= load(videoInitData, licenseRequestType);
        }
        if (audioInitData != null && (type == null || type == TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with audio init data");
            loaded |= load(audioInitData, licenseRequestType);
        }
        if (!loaded && videoInitData == null && audioInitData != null) {
            Log.i(TAG, "Load license with audio-only init data");
            loaded = load(audioInitData, licenseRequestType);
        }

        if (loaded) {
            Log.i(TAG, "License data loaded");
        }
    }

    /**
     * Uses the sessionId field, which the public load opened. prepareInitData may convert the data
     * from the other scheme. The request and response travel through the callback on this thread,
     * and playerController must be non-null for the listener call.
     */
    private boolean load(rz schemaData, int licenseRequestType) throws DeniedByServerException, NotProvisionedException {
        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return false;
        }

        rz.a initData = prepareInitData(schemaData);
        if (initData != null) {
            List<rz.a> initDataList = new ArrayList<>();
            initDataList.add(initData);
            sd.a keyRequest = mediaDrm.getKeyRequest(sessionId, initDataList, licenseRequestType, optionalKeyRequestParameters);
            byte[] response = callback.executeKeyRequest(uuid, keyRequest);
            byte[] keySetId = mediaDrm.provideKeyResponse(sessionId, response);

            playerController.getPlayerListeners().fireLicenseKeysLoaded();

            // A storage failure is logged but still counts as loaded, because the keys were
            // already provided to the CDM.
            if (!storeOfflineKey(keySetId)) {
                Log.e(TAG, "Failed to store license");
            }

            return true;
        } else {
            Log.e(TAG, "Unable to store offline key: no init data found!");
            return false;
        }
    }


    /**
     * closeInternal runs only if something was acquired or a release is pending. The MediaDrm is
     * released and dropped in every case, so onKeyResponse ignores responses that arrive
     * afterwards. Components hear sessionClosed on every call, including repeated ones.
     */
    @Override
    public synchronized void close() {
        if (openCount > 0 || pendingRelease) {
            openCount = 0;
            pendingRelease = false;
            closeInternal();
        }

        if (mediaDrm != null) {
            mediaDrm.releaseAsync();
            mediaDrm = null;
        }

        sessionClosed();
    }


    /**
     * Same as acquireSession, but the new session is marked as prefetching. Its keys then do not
     * switch sessionId when they arrive.
     */
    public sa<se> fetchLicence(Looper playbackLooper, rz dataSourceInitData) {
        return getSession(playbackLooper, dataSourceInitData, true);
    }

    /**
     * Lookup order: a reusable session first, then, when other acquisitions are outstanding,
     * either the single shared session or an added one. Only the first acquisition sets up the
     * handlers, allows provisioning and notifies components. Every error return lowers openCount
     * again, so a failed call leaves the count unchanged.
     */
    private synchronized sa<se> getSession(Looper playbackLooper, rz dataSourceInitData, boolean prefetch) {
        aep.b(this.playbackLooper == null || this.playbackLooper == playbackLooper);

        DrmSessionWrapper session = maybeReuseSession(dataSourceInitData, prefetch);
        if (session != null) {
            Log.d(TAG, "Reuse session");
            // A regular acquisition that lands on a session still being prefetched turns it into a
            // regular one, so its key response will switch sessionId and close the previous
            // secondary.
            if (!prefetch) { //switching to regular playback when preload resulted in same session object
                if (session.drmData.prefetching.compareAndSet(true, false)) {
                    Log.d(TAG, "Setting prefetch to false for already ongoing request.");
                }
            }
            return session;
        }

        Log.d(TAG, "Acquire session, open count is " + (openCount + 1));

        // A value other than 1 after the increment means earlier acquisitions are still open and
        // the handlers exist.
        if (++openCount != 1) {
            if (PlayerSDK.FORCE_SINGLE_DRM_SESSION || type == TrackRendererPlugin.Type.Other) {

                // The map iteration order is not fixed, so with several entries any one of them
                // may be returned. openCount stays raised for this shared return.
                if (sessions.size() != 0) {
                    Iterator<Map.Entry<rz, DrmSessionWrapper>> it = sessions.entrySet().iterator();
                    Map.Entry<rz, DrmSessionWrapper> entry = it.next();

                    session = entry.getValue();
                    return session;
                } else {
                    openCount -= 1;
                    Log.e(TAG, "Error acquiring session, open count is " + openCount);

                    return new ErrorStateDrmSessionWrapper(new IllegalStateException("Forced single drm session which is null"));
                }
            } else {
                // Sessions added here may not provision. A NotProvisionedException leaves them in
                // error state 1.
                sa<se> addedSession = maybeAddSession(dataSourceInitData, prefetch);
                if (addedSession instanceof ErrorStateDrmSessionWrapper) {
                    openCount -= 1;
                    Log.e(TAG, "Error acquiring session, open count is " + openCount);
                }
                return addedSession;
            }
        }

        // A pending release means every earlier acquisition was released but nothing was torn
        // down. A matching session is revived as it is; otherwise everything is closed before a
        // fresh start.
        if (pendingRelease) {
            // Reacquire a session which was previously released.
            pendingRelease = false;
            session = maybeReuseSession(dataSourceInitData, prefetch);
            if (session != null) {
                Log.d(TAG, "Reuse session with pending release");
                return session;
            }
            Log.d(TAG, "Release pending session");
            closeInternal();
            // Continue to create a new session below.
        }

        if (this.playbackLooper == null) {
            this.playbackLooper = playbackLooper;
            this.mediaDrmHandler = new MediaDrmHandler(playbackLooper);
            this.postResponseHandler = new PostResponseHandler(playbackLooper);
        }

        // Checked on its own, because closeInternal nulls this handler but keeps the looper-bound
        // ones.
        if (this.postRequestHandler == null) {
            this.requestHandlerThread = new HandlerThread("DrmRequestHandler");
            this.requestHandlerThread.start();
            this.postRequestHandler = new PostKeyRequestHandler(requestHandlerThread.getLooper());
        }

        rz.a initData = prepareInitData(dataSourceInitData);
        if (initData == null) {
            IllegalStateException e = new IllegalStateException("Media does not support uuid: " + uuid);
            onError(e);
            openCount -= 1;
            Log.e(TAG, "Error acquiring session, open count is " + openCount);
            return new ErrorStateDrmSessionWrapper(e);
        }

        // The session starts in state 2 and is stored before openInternal, so the request thread's
        // match check and postKeyRequest() can see it.
        DrmSessionWrapper newSession = new DrmSessionWrapper(new DrmData(initData, prefetch));
        sessions.put(dataSourceInitData, newSession);

        Log.i(TAG, "Acquiring DRM session for initial init data");
        openInternal(true, newSession);
        sessionAcquired(dataSourceInitData);

        return newSession;
    }

    /**
     * Used for acquisitions after the first: reuse if possible, otherwise open a new session
     * without provisioning. The caller adjusts openCount.
     */
    private sa<se> maybeAddSession(rz dataSourceInitData, boolean prefetching) {
        sa<se> session = maybeReuseSession(dataSourceInitData, prefetching);

        if (session == null) {
            rz.a initData = prepareInitData(dataSourceInitData);
            if (initData == null) {
                IllegalStateException e = new IllegalStateException("Media does not support uuid: " + uuid);
                onError(e);
                return new ErrorStateDrmSessionWrapper(e);
            } else {
                DrmSessionWrapper newSession = new DrmSessionWrapper(new DrmData(initData, prefetching));
                sessions.put(dataSourceInitData, newSession);
                openInternal(false, newSession);
                return newSession;
            }
        }

        return session;
    }

    /**
     * An empty map reports 2. Otherwise the lowest state among all sessions wins, so one failing
     * session marks every wrapper. Example: states 4 and 3 give 3; states 4 and 1 give 1.
     */
    private int getState() {
        if (sessions.size() == 0) {
            return 2;
        } else {
            // The overall state is the lowest state of all sessions
            int state = 4;
            for (DrmSessionWrapper session : sessions.values()) {
                state = Math.min(session.drmData.state, state);
            }
            return state;
        }
    }

    /**
     * The session id bytes are turned into a UUID and matched against the supportedKids of
     * sessions in state 4. This only finds a match once a key response has filled supportedKids.
     */
    private int getState(byte[] sessionId) {
        // Check if there is a session we can use for this sessionId that is open
        // If there isn't, just return the overall DRM state
        if (sessionId != null) {
            UUID sid = DrmUtils.createUuid(sessionId);
            for (DrmSessionWrapper w : sessions.values()) {
                if (w.drmData.state == 4 && w.drmData.supports(sid)) {
                    return 4;
                }
            }
        }

        return getState();
    }

    /**
     * When a primary exists and key rotation is on, or this is a prefetch, a secondary session is
     * opened beside it. Otherwise the old primary's wrapper is marked closed (0), the old primary
     * is closed synchronously, and the new session becomes primary and sessionId. Example: key
     * rotation off below API 23 and a second regular acquisition; the first session ends in state
     * 0 and the new one replaces it.
     */
    private void openInternal(boolean allowProvisioning, DrmSessionWrapper session) {
        Log.d(TAG, "Open session");

        try {
            byte[] sessionId;
            if (primarySessionId != null && (keyRotationEnabled || session.drmData.prefetching.get())) {
                sessionId = openDrmSession();
                session.drmData.isSecondary = true;
            } else {
                if (primarySessionId != null) {
                    for (DrmSessionWrapper w : sessions.values()) {
                        if (Arrays.equals(w.drmData.sessionId, primarySessionId)) {
                            w.drmData.state = 0;
                            break;
                        }
                    }
                    // if we are not on a device with reusable session support
                    // but need to actually switch the used session
                    // we close the old session synchronously to ensure it is fully closed
                    // before opening a new one.
                    closeDrmSession(primarySessionId, true);
                }
                sessionId = openDrmSession();
                primarySessionId = sessionId;
                this.sessionId = sessionId;
            }

            session.drmData.sessionId = sessionId;
            // State 3 is set only after the crypto object exists. Any exception before that leaves
            // the session in state 1 through the generic catch.
            session.mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            session.drmData.state = 3;

            postKeyRequest(session.drmData, optionalKeyRequestParameters);
        } catch (NotProvisionedException e) {
            // Only the first acquisition may provision; state 2 makes postKeyRequest() open this
            // session again once provisioning succeeds.
            if (allowProvisioning) {
                session.drmData.state = 2;
                postProvisionRequest();
            } else {
                session.drmData.state = 1;
                onError(e);
            }
        } catch (Exception e) {
            session.drmData.state = 1;
            onError(e);
        }
    }

    /**
     * Every successful open must be balanced by closeDrmSession, or the logged open-session count
     * drifts.
     */
    private byte[] openDrmSession() throws NotProvisionedException, ResourceBusyException {
        openSessionCounter++;
        byte[] sessionId = mediaDrm.openSession();
        Log.d(TAG, "Opened DRM session " + sessionId2String(sessionId) + " Open sessions: " + openSessionCounter);
        return sessionId;
    }

    /**
     * Each byte becomes two uppercase hex digits, for example bytes 0x0A and 0xFF give "0AFF". A
     * null array would throw here.
     */
    private static String sessionId2String(byte[] sessionId) {
        StringBuilder sb = new StringBuilder();
        for (byte aSessionId : sessionId) {
            sb.append(String.format("%02X", aSessionId));
        }
        return sb.toString();
    }

    /**
     * The synchronous close is used when a new primary must not be opened before the old one is
     * fully gone. Everything else closes asynchronously.
     */
    private void closeDrmSession(byte[] sessionId, boolean sync) {
        openSessionCounter--;
        if (sync) {
            mediaDrm.closeSessionSync(sessionId);
            Log.d(TAG, "Closed (sync) DRM session " + sessionId2String(sessionId) + " Open sessions: " + openSessionCounter);
        } else {
            mediaDrm.closeSession(sessionId);
            Log.d(TAG, "Closing (Async) DRM session " + sessionId2String(sessionId) + " Open sessions: " + openSessionCounter);
        }
    }

    /**
     * Stored offline keys are tried first. Otherwise the request is built on this thread, since it
     * needs the MediaDrm and the session, and is sent to the request thread for the network round
     * trip.
     */
    private void postKeyRequest(DrmData drmData, HashMap<String, String> optionalKeyRequestParameters) {
        try {
            if (maybeRestoreOfflineKey(drmData)) {
                // we are done!
                return;
            }

            int licenseKeyRequestType = isOfflineSupported() ? MediaDrm.KEY_TYPE_OFFLINE : MediaDrm.KEY_TYPE_STREAMING;

            RequestWrapper requestWrapper = RequestWrapper.createKeyRequest(mediaDrm, drmData, licenseKeyRequestType, optionalKeyRequestParameters);
            postRequestHandler.obtainMessage(MSG_KEYS, requestWrapper).sendToTarget();
        } catch (NotProvisionedException e) {
            onKeysError(e, drmData);
        }
    }

    /**
     * Needs a configuration with a non-empty offlineId and a key store. updateConfig can change
     * the outcome between calls.
     */
    private boolean isOfflineSupported() {
        return drmConfiguration != null && drmConfiguration.offlineId != null && !drmConfiguration.offlineId.isEmpty() && getKeyStore() != null;
    }

    /**
     * Restores into the sessionId field, not into drmData's own session. A secondary session whose
     * keys are already restored is closed asynchronously, because it is never used for decryption.
     * A failed restore is logged and returns false, so the caller sends a new key request.
     */
    private boolean maybeRestoreOfflineKey(DrmData drmData) {
        if (isOfflineSupported()) {
            //try restore previously stored key(s)
            if (restoredOfflineId != null && restoredOfflineId.equals(drmConfiguration.offlineId)) {
                // Cached license has already been restored in this DRM session.
                drmData.state = 4;
                if (drmData.isSecondary) {
                    closeDrmSession(drmData.sessionId, false);
                }
                return true;
            } else {
                DrmKeyStorage keyStorage = getKeyStore().get(drmConfiguration.offlineId);
                if (keyStorage != null) {
                    // attempt to restore existing keys
                    try {
                        mediaDrm.restoreKeys(sessionId, keyStorage.keySetId);
                        drmData.state = 4;
                        restoredOfflineId = drmConfiguration.offlineId;
                        Log.d(TAG, "Restored keys for " + drmConfiguration.offlineId);
                        Map<String, String> keyStatus = queryKeyStatus();
                        for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
                            Log.i(TAG, "License Key Status for restored Offline License: " + entry.getKey() + " -> " + entry.getValue());
                        }
                        playerController.getPlayerListeners().fireLicenseKeysLoaded();
                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, "Error while restoring Keys. Trying to send a new key request!", e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both outcomes return to the playback looper as MSG_PROVISION, the payload being either the
     * provisioning data or the exception, which onProvisionResponse tells apart. playbackLooper
     * must already be set.
     */
    private void postProvisionRequest() {
        ProvisioningManager.sendProvisionRequest(uuid, mediaDrm, callback, new ProvisioningManager.ProvisionedCallback() {
            @Override
            public void onSuccess(Object data) {
                // Failsafe after leaving / destroying the player this can crash if the postResponseHandler is gone
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, data).sendToTarget();
                }
            }

            @Override
            public void onError(Exception e) {
                // Failsafe after leaving / destroying the player this can crash if the postResponseHandler is gone
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, e).sendToTarget();
                }
            }
        });
    }


    /**
     * Sessions in state 0 or 1 are never reused. A prefetch lookup takes the session as it is.
     * Below API 23, a regular lookup that lands on a non-primary session promotes it: the old
     * primary is marked closed and closed synchronously, and this session becomes primary and
     * sessionId.
     */
    private DrmSessionWrapper maybeReuseSession(rz initData, boolean prefetching) {
        DrmSessionWrapper drmSessionWrapper = getDrmSessionWrapper(initData);

        if (drmSessionWrapper != null && drmSessionWrapper.drmData.state != 0 && drmSessionWrapper.drmData.state != 1) {
            if (prefetching) {
                Log.d(TAG, "Using existing session and do not prefetch");
            } else {
                if (drmSessionWrapper.drmData.sessionId != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && primarySessionId != null && !Arrays.equals(drmSessionWrapper.drmData.sessionId, primarySessionId)) {
                    //Prior to M the previous primary session is closed before
                    //the reused session becomes the primary one.
                    for (DrmSessionWrapper w : sessions.values()) {
                        if (Arrays.equals(w.drmData.sessionId, primarySessionId)) {
                            w.drmData.state = 0;
                            break;
                        }
                    }
                    closeDrmSession(primarySessionId, true);
                    primarySessionId = drmSessionWrapper.drmData.sessionId;
                    sessionId = primarySessionId;
                    if (Arrays.equals(drmSessionWrapper.drmData.sessionId, additionalSessionId)) {
                        additionalSessionId = null;
                    }
                    drmSessionWrapper.drmData.isSecondary = false;
                }
            }
            //Using existing session
            Log.d(TAG, "Reuse existing session");
            return drmSessionWrapper;
        }

        // If possible, reuse an existing session with equivalent init data.
        Iterator<DrmSessionWrapper> it = sessions.values().iterator();
        while (it.hasNext()) {
            drmSessionWrapper = it.next();

            // This second pass matches by key id. It only finds sessions whose supportedKids were
            // filled by an earlier key response.
            if (drmSessionWrapper.drmData.state != 0 && drmSessionWrapper.drmData.state != 1 && drmSessionWrapper.drmData.supports(initData)) {
                Log.d(TAG, "Reuse supported session");
                return drmSessionWrapper;
            }
        }

        Log.d(TAG, "No session to reuse");
        return null;
    }

    /**
     * First an exact map hit. Otherwise the first stored key for which b(initData) is true.
     * Returns null when neither matches.
     */
    private DrmSessionWrapper getDrmSessionWrapper(rz initData) {
        DrmSessionWrapper wrapper = sessions.get(initData);
        if (wrapper == null) {
            for (Map.Entry<rz, DrmSessionWrapper> entry : sessions.entrySet()) {
                if (entry.getKey().b(initData)) {
                    wrapper = entry.getValue();
                    break;
                }
            }
        }
        return wrapper;
    }

    /**
     * Runs on the playback looper. An exception payload goes to onKeysError, which may start
     * provisioning. After a successful response the session reaches state 4 and, if it is
     * secondary, becomes additionalSessionId. For a prefetch nothing is closed and sessionId is
     * left alone. For a regular request the previous secondary is marked 0 and closed
     * asynchronously.
     */
    private void onKeyResponse(RequestWrapper request) {
        if (this.mediaDrm == null) {
            // Late event.
            return;
        }

        if (request.responseData instanceof Exception) {
            onKeysError((Exception) request.responseData, request.drmData);
            return;
        }

        try {
            Log.d(TAG, "Received Key-Response for session " + sessionId2String(request.drmData.sessionId));
            byte[] keySetId = mediaDrm.provideKeyResponse(request.drmData.sessionId, (byte[]) request.responseData);

            if (isOfflineSupported()) {
                Log.i(TAG, "Offline storage requested. Trying to store license.");
                if (!storeOfflineKey(keySetId)) {
                    Log.e(TAG, "Failed to store license");
                }
            }

            request.drmData.state = 4;

            if (request.drmData.isSecondary) {
                // getAndSet consumes the prefetch flag, so a later regular acquisition of this
                // session is treated as regular.
                boolean isPrefetch = request.drmData.prefetching.getAndSet(false);
                if (!isPrefetch && additionalSessionId != null) {
                    for (DrmSessionWrapper w : sessions.values()) {
                        if (Arrays.equals(w.drmData.sessionId, additionalSessionId)) {
                            w.drmData.state = 0;
                            break;
                        }
                    }
                    closeDrmSession(additionalSessionId, false);
                }
                additionalSessionId = request.drmData.sessionId;
                if (!isPrefetch) {
                    sessionId = additionalSessionId;
                }
            }

            Map<String, String> keyStatus = queryKeyStatus();
            for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
                Log.i(TAG, "License Key Status: " + entry.getKey() + " -> " + entry.getValue());
            }

            playerController.getPlayerListeners().fireLicenseKeysLoaded();

        } catch (Exception e) {
            onKeysError(e, request.drmData);
        }
    }

    /**
     * Sends a release request for the stored key set through the callback, passing the key set id
     * where a session id would go. The key store entry is deleted only when the CDM answers with
     * an empty array. A missing offlineId or missing stored keys throw IllegalStateException
     * before any request.
     */
    @Override
    public synchronized void remove() throws DeniedByServerException, NotProvisionedException {
        if (drmConfiguration == null || drmConfiguration.offlineId == null) {
            throw new IllegalStateException("DrmConfiguration must be set and contain a non-null offline id in order to remove a license.");
        }

        final DrmKeyStorage drmKeyStorage = getFromKeyStore();
        if (drmKeyStorage == null || drmKeyStorage.keySetId == null) {
            throw new IllegalStateException("Cannot find the key for offlineId " + drmConfiguration.offlineId + " in the KeyStore");
        }

        final byte[] licenseKeysSetId = drmKeyStorage.keySetId;
        final HashMap<String, String> optionalKeyRequestParameters = this.optionalKeyRequestParameters;
        final sd.a keyRequest = mediaDrm.getKeyRequest(licenseKeysSetId, null, MediaDrm.KEY_TYPE_RELEASE, optionalKeyRequestParameters);

        byte[] response = callback.executeKeyRequest(uuid, keyRequest);

        // Provide the key response to the CDM to release the keys.
        byte[] result = mediaDrm.provideKeyResponse(drmKeyStorage.keySetId, response);
        if (result.length == 0) {
            PlayerSDK.DEFAULT_KEY_STORE.delete(drmConfiguration.offlineId);
        }
    }

    /**
     * A null response means no provisioning data is needed, so key requests are simply re-posted.
     * An exception becomes the manager error and no request is re-posted.
     */
    private void onProvisionResponse(Object response) {
        if (response == null) {
            postKeyRequest();
        } else if (response instanceof Exception) {
            onError((Exception) response);
        } else {
            try {
                mediaDrm.provideProvisionResponse((byte[]) response);
                postKeyRequest();
            } catch (DeniedByServerException e) {
                onError(e);
            }
        }
    }

    /**
     * Only NotProvisionedException leads to another provisioning round, with state 2 so the
     * session is retried afterwards. Every other error marks just this session as failed and
     * records the error.
     */
    private void onKeysError(Exception e, DrmData drmData) {
        if (e instanceof NotProvisionedException) {
            drmData.state = 2;
            postProvisionRequest();
        } else {
            drmData.state = 1;
            onError(e);
        }
    }

    /**
     * Re-requests keys for sessions waiting on provisioning (state 2) and for sessions that
     * already hold keys (state 4). Sessions in states 0, 1 and 3 are skipped. A state-2 session
     * that never got a session id is opened again, without provisioning.
     */
    private void postKeyRequest() {
        for (DrmSessionWrapper session : sessions.values()) {
            if (session.drmData.state == 2) {
                if (session.drmData.sessionId != null) {
                    postKeyRequest(session.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, session);
                }
            } else if (session.drmData.state == 4) {
                Log.i(TAG, "Requesting license after license renewal");

                // Clear the supported KIDs so that the same keys are requested again.
                if (session.drmData.supportedKids != null) {
                    Log.d(TAG, "Clear supported KIDs for existing session");
                    // Without clearing, the request thread would see this session as already
                    // supporting the data and drop the renewal request.
                    session.drmData.supportedKids.clear();
                }

                if (session.drmData.sessionId != null) {
                    postKeyRequest(session.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, session);
                }
            }
        }
    }

    /**
     * Errors are only recorded here, never thrown. Players see them through getError of a session
     * wrapper.
     */
    private void onError(final Exception e) {
        synchronized (this) {
            lastException = new sa.a(e);
        }
    }

    public sa.a getError() {
        synchronized (this) {
            return lastException;
        }
    }

    /**
     * Returns the scheme data for uuid, or data converted from the other scheme. A Widevine
     * manager builds a Widevine header from the PlayReady key id; a PlayReady manager builds a
     * header from the Widevine data and the configured URL, which needs a non-null configuration.
     * Returns null when neither source exists.
     */
    private rz.a prepareInitData(rz drmInitData) {
        //prefer the UUID specific data
        rz.a initData = drmInitData.a(uuid);
        if (initData == null && uuid.equals(SdkConsts.WIDEVINE_UUID)) {
            //try to get Playready data and create Widevine PSSH
            rz.a playreadyInitData = drmInitData.a(SdkConsts.PLAYREADY_UUID);

            if (playreadyInitData != null) {

                byte[] playreadyData = playreadyInitData.a_6;
                byte[] dashPlayreadyHeader = ty.a(playreadyData, SdkConsts.PLAYREADY_UUID);

                //fall back to the raw data if no PSSH box could be parsed
                if (dashPlayreadyHeader == null) {
                    dashPlayreadyHeader = playreadyData;
                }
                UUID playreadyKID = DrmUtils.getKIDFromPlayreadySchemeData(dashPlayreadyHeader);
                Log.i(TAG, "Generating Widevine Header for KID: " + playreadyKID);
                // Without a DRMtoday configuration, the fixed name "branovex" is passed in place
                // of the merchant.
                byte[] widevineInitData = DrmUtils.generateWidvineCencHeader(playreadyKID, drmTodayConfiguration == null ? "branovex" : drmTodayConfiguration.merchant);
                widevineInitData = ty.a(SdkConsts.WIDEVINE_UUID, widevineInitData);
                initData = new rz.a(uuid, playreadyInitData.b, widevineInitData);
            }
        } else if (initData == null && uuid.equals(SdkConsts.PLAYREADY_UUID)) {
            //try to get Widevine data and create Playready header
            rz.a widevineData = drmInitData.a(SdkConsts.WIDEVINE_UUID);
            if (widevineData != null) {
                Log.i(TAG, "Generating Playready header");
                byte[] widevineHeader = ty.a(widevineData.a_6, SdkConsts.WIDEVINE_UUID);
                if (widevineHeader == null) {
                    widevineHeader = widevineData.a_6;
                }

                byte[] playreadyHeader = DrmUtils.generatePlayreadyHeader(widevineHeader, drmConfiguration.url);
                if (playreadyHeader != null) {
                    //wrap the generated header in a PSSH box
                    byte[] dashPlayreadyHeader = ty.a(SdkConsts.PLAYREADY_UUID, playreadyHeader);
                    initData = new rz.a(uuid, widevineData.b, dashPlayreadyHeader);
                } else {
                    Log.w(TAG, "Unable to create Playready header from Widevine data!");
                }
            }
        }
        if (initData == null) {
            // No data for this manager's scheme.
            return null;
        }

        // The replacement happens only when extraction yields data. Otherwise the data stays as it
        // was.
        if (afs.a_4 < 21 && SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            // Prior to L the Widevine CDM required data to be extracted from the PSSH atom.
            byte[] psshData = ty.a(initData.a_6, SdkConsts.WIDEVINE_UUID);
            if (psshData != null) {
                initData = new rz.a(uuid, initData.b, psshData);
            }
        }
        if (SdkConsts.PLAYREADY_UUID.equals(uuid) && android.os.Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
            // On Amazon FireTV devices the Playready data is extracted from the PSSH atom as well
            byte[] psshData = ty.a(initData.a_6, SdkConsts.PLAYREADY_UUID);
            if (psshData != null) {
                initData = new rz.a(uuid, initData.b, psshData);
            }
        }

        // The key id extracted here is only logged. A failure produces a warning and never changes
        // the returned data.
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            //try to extract KID
            byte[] widevineData = ty.a(initData.a_6, SdkConsts.WIDEVINE_UUID);
            if (widevineData == null) {
                widevineData = initData.a_6;
            }
            try {
                UUID widevineKID = DrmUtils.getKIDFromWidevineHeader(widevineData);
                if (widevineKID == null) {
                    Log.w(TAG, "Unable to extract KID from Widevine header!");
                } else {
                    Log.i(TAG, "Widevine KID: " + widevineKID.toString());
                }
            } catch (Exception e) {
                Log.w(TAG, "Unable to read Widevine KID: " + e.getMessage());
            }
        }

        return initData;
    }

    /**
     * Queued messages are removed and the request thread is quit before any session is closed, so
     * no pending key or provisioning response is handled against closed sessions. The looper-bound
     * handlers and playbackLooper survive for the next first acquisition. The callback's reset
     * lets the same keys be requested again.
     */
    private void closeInternal() {
        Log.d(TAG, "Close DRM session manager");
        if (mediaDrmHandler != null) {
            mediaDrmHandler.removeCallbacksAndMessages(null);
        }
        if (postResponseHandler != null) {
            postResponseHandler.removeCallbacksAndMessages(null);
        }
        if (postRequestHandler != null) {
            postRequestHandler.removeCallbacksAndMessages(null);
            postRequestHandler = null;
        }
        if (requestHandlerThread != null) {
            requestHandlerThread.quit();
            requestHandlerThread = null;
        }

        //Close all additional DRM sessions
        for (Map.Entry<rz, DrmSessionWrapper> entry : sessions.entrySet()) {
            DrmData drmData = entry.getValue().drmData;
            if (drmData.sessionId != null
                    && drmData.sessionId != additionalSessionId
                    && drmData.sessionId != primarySessionId
                    && drmData.state != 0
                    && drmData.state != 1) {
                Log.d(TAG, "Closing additional session " + sessionId2String(drmData.sessionId));
                closeDrmSession(drmData.sessionId, false);
            }
        }
        sessions.clear();
        lastException = null;

        if (additionalSessionId != null) {
            Log.d(TAG, "Closing secondary session " + sessionId2String(additionalSessionId));
            closeDrmSession(additionalSessionId, false);
            additionalSessionId = null;
        }
        if (primarySessionId != null) {
            Log.d(TAG, "Closing Primary session " + sessionId2String(primarySessionId));
            closeDrmSession(primarySessionId, false);
            primarySessionId = null;
        }

        // To be able to reset the Keys
        if (callback != null && callback instanceof ExtendedMediaDrmCallback) {
            ExtendedMediaDrmCallback extendedMediaDrmCallback = (ExtendedMediaDrmCallback) callback;
            extendedMediaDrmCallback.reset();
        }

        restoredOfflineId = null;
    }

    /**
     * Returns false for a null key set id, for missing offline support, or when Widevine reports
     * PersistAllowed other than True; a missing PersistAllowed entry counts as allowed. Otherwise
     * it returns true, even when storeKeyTimingInfo writes nothing.
     */
    private boolean storeOfflineKey(byte[] keySetId) {
        if (keySetId == null) {
            Log.e(TAG, "Unable to store offline key: no keySetID");
            return false;
        }

        if (!isOfflineSupported()) {
            Log.e(TAG, "Unable to store offline key: no offline storage supported! Offline ID: "
                    + (drmConfiguration != null && drmConfiguration.offlineId != null ? drmConfiguration.offlineId : "<not-specified>")
                    + " KeyStore: " + (getKeyStore() != null ? "yes" : "no"));
            return false;
        }

        // Check that Widevine is ready to persist
        boolean readyToPersist = true;
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            Map<String, String> res = mediaDrm.queryKeyStatus(sessionId);
            if (res.containsKey("PersistAllowed")) {
                readyToPersist = res.get("PersistAllowed").equalsIgnoreCase("True");
            }
        }

        if (!readyToPersist) {
            Log.e(TAG, "Unable to store offline key: Widevine license does not permit storage!");
            return false;
        }

        storeKeyTimingInfo(keySetId);

        Map<String, String> keyStatus = queryKeyStatus();
        for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
            Log.i(TAG, "License Key Status for stored License: " + entry.getKey() + " -> " + entry.getValue());
        }

        return true;
    }

    /**
     * Writes to the key store only when the callback reports a positive server date and the CDM
     * reports LicenseDurationRemaining in seconds. Example: server time 1,000,000 ms and 3600 s
     * remaining give expiresAt 1,000,000 + 3,600,000 = 4,600,000. An unlimited duration of
     * Long.MAX_VALUE fails the comparison and stores Long.MAX_VALUE. An unparsable value stores
     * nothing.
     */
    private void storeKeyTimingInfo(byte[] keySetId) {
        if (callback instanceof ExtendedMediaDrmCallback) {
            long serverTime = ((ExtendedMediaDrmCallback) callback).getServerDateForLastRequest();
            if (serverTime > 0) {
                // local wall clock and elapsed realtime when the response is handled
                long requestReceived = System.currentTimeMillis();
                long requestReceivedSource = SystemClock.elapsedRealtime();

                // difference between the client timestamp and the server timestamp
                long serverToLocalOffset = requestReceived - serverTime;

                Log.i(TAG, "serverToLocalOffset: " + serverToLocalOffset);

                Map<String, String> keyStatus = queryKeyStatus();
                String value = keyStatus.get("LicenseDurationRemaining");
                if (value != null) {
                    try {
                        long keyDuration = Long.parseLong(value);
                        keyDuration = maybeUpdateLicenseDurationRemaining(keyDuration, keyStatus);
                        // if we overflow we basically use forever
                        long expiresAt = keyDuration < Long.MAX_VALUE / 1000 + serverTime
                                ? serverTime + keyDuration * 1000
                                : Long.MAX_VALUE;

                        addToKeyStore(new DrmKeyStorage(keySetId, serverToLocalOffset, expiresAt, requestReceived, requestReceivedSource, (byte) 0));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Could not parse LicenseDurationRemaining, " + e);
                    }
                }
            }
        }
    }

    /**
     * Keyed by offlineId, so a later store under the same id goes to the same key. Requires a
     * non-null key store and configuration.
     */
    private void addToKeyStore(DrmKeyStorage drmKeyStorage) {
        KeyStore keyStore = getKeyStore();
        Log.d(TAG, "Storing key set ID for " + drmConfiguration.offlineId);
        keyStore.add(drmConfiguration.offlineId, drmKeyStorage);
    }


    /**
     * Treats a zero {@code LicenseDurationRemaining} of an offline license that allows playback as unlimited.
     *
     * @param licenseDurationRemaining current License Duration Remaining in seconds
     * @param keyStatus                current Key Status
     * @return Update license duration in seconds
     */
    private long maybeUpdateLicenseDurationRemaining(long licenseDurationRemaining, Map<String, String> keyStatus) {
        // Example: 0 seconds, LicenseType Offline and PlayAllowed true give Long.MAX_VALUE, which
        // storeKeyTimingInfo turns into an expiresAt of Long.MAX_VALUE. Any other combination
        // returns the input unchanged.
        if (licenseDurationRemaining == 0 && "Offline".equals(keyStatus.get("LicenseType"))) {
            String playAllowed = keyStatus.get("PlayAllowed");
            if (playAllowed != null && Boolean.parseBoolean(playAllowed)) {
                licenseDurationRemaining = Long.MAX_VALUE;
                Log.w(TAG, "Updated license duration remaining to " + licenseDurationRemaining);
            }
        }
        return licenseDurationRemaining;
    }


    /**
     * Each component is called on its own, and an exception is logged, so one failing component
     * does not stop the rest.
     */
    private void sessionAcquired(rz initData) {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                //noinspection unchecked
                component.sessionAcquired(initData);
            } catch (Exception e) {
                Log.w(TAG, "sessionAcquired exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }

    private void sessionClosed() {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                //noinspection unchecked
                component.sessionClosed();
            } catch (Exception e) {
                Log.w(TAG, "sessionClosed exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }

    private void sessionReleased(sa<se> session) {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                //noinspection unchecked
                component.sessionReleased(session);
            } catch (Exception e) {
                Log.w(TAG, "sessionReleased exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }

    /**
     * Unlike getOfflineLicenseKeySetId, this assumes a non-null key store and configuration.
     */
    private DrmKeyStorage getFromKeyStore() {
        KeyStore keyStore = getKeyStore();
        return keyStore.get(drmConfiguration.offlineId);
    }

    private KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    /**
     * Any caller without an open session gets an IllegalStateException. In onKeyResponse that ends
     * in onKeysError.
     */
    private Map<String, String> queryKeyStatus() {
        if (sessionId == null) {
            throw new IllegalStateException();
        }
        return mediaDrm.queryKeyStatus(sessionId);
    }


    private byte[] getOfflineLicenseKeySetId() {
        KeyStore keyStore = getKeyStore();
        if (keyStore != null && drmConfiguration.offlineId != null) {
            DrmKeyStorage drmKeyStorage = keyStore.get(drmConfiguration.offlineId);
            if (drmKeyStorage != null) {
                return drmKeyStorage.keySetId;
            }
        }
        return null;
    }

    /**
     * Runs MediaDrm events on the playback looper. Events arriving while no acquisition is open
     * are dropped. Key-required events re-request keys for every waiting or keyed session.
     */
    @SuppressLint("HandlerLeak")
    class MediaDrmHandler extends Handler {
        public MediaDrmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (openCount == 0) {
                return;
            }
            switch (msg.what) {
                case MediaDrm.EVENT_PROVISION_REQUIRED:
                    postProvisionRequest();
                    break;
                case MediaDrm.EVENT_KEY_REQUIRED:
                    postKeyRequest();
                    break;
                case MediaDrm.EVENT_KEY_EXPIRED:
                    // Notify the player of this event via an error.
                    onError(new KeysExpiredException());
                    break;
            }
        }
    }

    /**
     * Receives provisioning results, key responses and close requests on the playback looper, the
     * thread where sessions change state after a response.
     */
    @SuppressLint("HandlerLeak")
    class PostResponseHandler extends Handler {
        public PostResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROVISION:
                    onProvisionResponse(msg.obj);
                    break;
                case MSG_KEYS:
                    onKeyResponse((RequestWrapper) msg.obj);
                    break;
                case MSG_CLOSE_SESSION:
                    // The request thread found another live session holding this request's key id,
                    // so this session gets no keys of its own and is treated as complete.
                    DrmData drmData = (DrmData) msg.obj;
                    // Its keys are held by another live session.
                    drmData.state = 4;
                    if (mediaDrm != null && drmData.sessionId != null && drmData.isSecondary) {
                        Log.d(TAG, "Closing stale DRM session");
                        closeDrmSession(drmData.sessionId, true);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the request thread, so the blocking network call never runs on the playback looper.
     * Only MSG_KEYS is handled; other codes are turned into an exception response. Failures travel
     * back as the response object instead of being thrown here.
     */
    @SuppressLint("HandlerLeak")
    class PostKeyRequestHandler extends Handler {
        public PostKeyRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            final RequestWrapper request = (RequestWrapper) msg.obj;
            // Find a session that can handle this request
            rz.a initData = request.drmData.schemeData;
            // If another live session already holds the key id, the request is not sent to the
            // server. The close message is sent for the request's own data.
            for (DrmSessionWrapper w : sessions.values()) {
                // Matching uses supportedKids, so the requesting session itself qualifies if it
                // already holds keys; postKeyRequest() clears them before a renewal.
                if (w.drmData.state != 0 && w.drmData.state != 1 && w.drmData.supports(initData)) {
                    // close ignored request synchronously
                    postResponseHandler.obtainMessage(MSG_CLOSE_SESSION, request.drmData).sendToTarget();
                    return;
                }
            }

            Object response;
            try {
                switch (msg.what) {
                    case MSG_KEYS:
                        response = callback.executeKeyRequest(uuid, request.keyRequest);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                response = e;
            }
            // Failsafe after leaving / destroying the player this can crash if the postResponseHandler is gone
            if (playbackLooper.getThread().isAlive()) {
                request.responseData = response;
                // store currently supported keys on the object to be able to match PSSH to session and vice versa
                if (callback instanceof ExtendedMediaDrmCallback) {
                    // Recording the key ids here is what lets later init data reuse this session
                    // in maybeReuseSession and getState.
                    request.drmData.supportedKids = ((ExtendedMediaDrmCallback) callback).getSupportedKeyIdsForLastRequest();
                }
                postResponseHandler.obtainMessage(msg.what, request).sendToTarget();
            }
        }
    }

    /**
     * Only counts down; closing waits for close or the next first acquisition. Components are
     * notified even when the count was already zero.
     */
    @Override
    public synchronized void releaseSession(sa<se> session) {
        if (openCount > 0) {
            openCount -= 1;
            Log.d(TAG, "Release session, open count is " + openCount);
            if (openCount == 0) {
                pendingRelease = true;
                Log.d(TAG, "Set session to pending release");
            }
        }

        sessionReleased(session);
    }

    /**
     * Returned when no session can be opened. It always reports state 1 and its own error, and
     * never offers a crypto object.
     */
    final class ErrorStateDrmSessionWrapper implements sa<se> {
        final sa.a error;

        ErrorStateDrmSessionWrapper(Exception e) {
            error = new sa.a(e);
        }

        @Override
        public int getState() {
            return 1;
        }

        @Override
        public se getMediaCrypto() {
            return null;
        }

        @Override
        public int getState(byte[] sessionId) {
            return getState();
        }

        public Map<String, String> queryKeyStatus() {
            return null;
        }

        public byte[] getOfflineLicenseKeySetId() {
            return null;
        }

        @Override
        public sa.a getError() {
            return error;
        }
    }
    /**
     * Key expiry is recorded at once on the thread that delivers the event. Other events are
     * forwarded to mediaDrmHandler only while the playback thread is alive, and are otherwise
     * logged and dropped.
     */
    class MediaDrmEventListener implements sd.b<se> {

        @Override
        public void onEvent(sd<? extends se> md, byte[] sessionId,
                            int event, int extra, byte[] data) {
            if (event == MediaDrm.EVENT_KEY_EXPIRED) {
                onError(new KeysExpiredException());
            } else if (playbackLooper != null && mediaDrmHandler != null && playbackLooper.getThread().isAlive()) {
                // After leaving / destroying player this can crash if the mediaDrmHandler is gone
                mediaDrmHandler.sendEmptyMessage(event);
            } else if (event == MediaDrm.EVENT_PROVISION_REQUIRED) {
                Log.i(TAG, "Ignoring EVENT_PROVISION_REQUIRED event in MediaDrmEventListener");
            } else {
                Log.w(TAG, "Unexpected event in MediaDrmEventListener: " + event);
            }
        }
    }

    /**
     * Later offline checks, key store access and header generation read the new configuration.
     * keyRotationEnabled is not recomputed.
     */
    void updateConfig(DrmConfiguration configuration) {
        this.drmConfiguration = configuration;

        if (callback instanceof DrmConfigurationCallback) {
            ((DrmConfigurationCallback) callback).updateDrmConfiguration(this.drmConfiguration);
        }
    }

    /**
     * Represents an DRM data like session id or KIDS which are required / supported for this Session.
     */
    class DrmData {
        /**
         * The data sent in key requests and matched against other sessions on the request thread.
         */
        final rz.a schemeData;
        // 0: closed, 1: error, 2: opening, 3: opened, 4: opened with keys
        int state;
        /**
         * Stays null until openInternal opens a MediaDrm session for this data.
         */
        byte[] sessionId;
        /**
         * True for sessions opened beside an existing primary. closeInternal, MSG_CLOSE_SESSION
         * and maybeRestoreOfflineKey use it to decide which sessions may be closed.
         */
        boolean isSecondary;

        /**
         * Atomic because getSession and onKeyResponse both clear it, and only the first clear
         * takes effect.
         */
        final AtomicBoolean prefetching;

        /**
         * Filled from the callback after each key request and cleared before a renewal. While it
         * is null, every supports check returns false.
         */
        List<UUID> supportedKids;

        DrmData(rz.a schemeData, boolean prefetching) {
            this.schemeData = schemeData;
            state = 2;
            this.prefetching = new AtomicBoolean(prefetching);
        }

        /**
         * Returns {@code true} if the KID of the passed scheme data is supported
         */
        public boolean supports(rz.a schemeData) {
            if (schemeData == null || supportedKids == null) {
                return false;
            } else {
                UUID resourceKid = null;
                // The key id comes from the scheme-specific data extracted for this manager's
                // uuid. For any other uuid, or when extraction fails, it stays null and the check
                // fails.
                if (uuid.equals(SdkConsts.WIDEVINE_UUID)) {
                    //Extract PSSH Data
                    byte[] widevineData = DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, schemeData.a_6);
                    if (widevineData != null) {
                        resourceKid = DrmUtils.getKIDFromWidevineHeader(widevineData);
                    }
                } else if (uuid.equals(SdkConsts.PLAYREADY_UUID)) {
                    byte[] playreadyData = DrmUtils.extractPsshData(SdkConsts.PLAYREADY_UUID, schemeData.a_6);
                    if (playreadyData != null) {
                        resourceKid = DrmUtils.getKIDFromPlayreadySchemeData(playreadyData);
                    }
                }

                return supports(resourceKid);
            }
        }

        /**
         * Returns {@code true} if this is an allowed {@link rz}
         */
        public boolean supports(rz initData) {
            // The init data is looked up by this manager's uuid only, so data carried only for the
            // other scheme never matches here.
            rz.a schemeData = initData.a(uuid);
            return supports(schemeData);
        }

        /**
         * Returns {@code true} if the passed KID is among the supported KIDs
         */
        public boolean supports(UUID keyId) {
            // A linear scan, since each response lists only a few key ids.
            if (keyId == null || supportedKids == null) {
                return false;
            } else {
                for (UUID kid : supportedKids) {
                    if (keyId.equals(kid)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * The crypto object belongs to this session, but state and error come from the whole manager,
     * so all wrappers report the same aggregate.
     */
    final class DrmSessionWrapper implements sa<se> {
        final DrmData drmData;
        se mediaCrypto;

        DrmSessionWrapper(DrmData drmData) {
            this.drmData = drmData;
        }

        @Override
        public int getState() {
            return BranovexDrmSessionManager.this.getState();
        }

        @Override
        public int getState(byte[] sessionId) {
            return BranovexDrmSessionManager.this.getState(sessionId);
        }

        @Override
        public se getMediaCrypto() {
            return mediaCrypto;
        }

        @Override
        public sa.a getError() {
            return BranovexDrmSessionManager.this.getError();
        }

        public Map<String, String> queryKeyStatus() {
            return BranovexDrmSessionManager.this.queryKeyStatus();
        }

        public byte[] getOfflineLicenseKeySetId() {
            return BranovexDrmSessionManager.this.getOfflineLicenseKeySetId();
        }
    }

    /**
     * Carries one key request from the playback side to the request thread and back. responseData
     * holds either the response bytes or the exception raised while fetching them.
     */
    static class RequestWrapper {

        final sd.a keyRequest;
        final DrmData drmData;
        final HashMap<String, String> optionalKeyRequestParameters;
        final int keyType;

        Object responseData;

        private RequestWrapper(sd.a keyRequest, DrmData drmData, HashMap<String, String> optionalKeyRequestParameters, int keyType) {
            this.keyRequest = keyRequest;
            this.drmData = drmData;
            this.optionalKeyRequestParameters = optionalKeyRequestParameters;
            this.keyType = keyType;
        }

        /**
         * Builds the request on the calling thread with drmData's own session and scheme data.
         * NotProvisionedException reaches postKeyRequest, which starts provisioning.
         */
        static RequestWrapper createKeyRequest(BranovexMediaDrm mediaDrm, DrmData drmData, int keyType, HashMap<String, String> optionalKeyRequestParameters) throws NotProvisionedException {
            List<rz.a> initDataList = new ArrayList<>();
            initDataList.add(drmData.schemeData);

            sd.a keyRequest = mediaDrm.getKeyRequest(drmData.sessionId, initDataList, keyType, optionalKeyRequestParameters);

            return new RequestWrapper(keyRequest, drmData, optionalKeyRequestParameters, keyType);
        }
    }

}
