/*
 * Serialises DRM provisioning across the whole process. The first caller of sendProvisionRequest
 * sets provisioningInProgress, lazily starts a HandlerThread and posts a ProvisionData message;
 * callers arriving while that request runs are queued in provisionedCallbacks and get no request
 * of their own. When PostRequestHandler finishes on that thread, it notifies the first caller with
 * the result, then, under lock, every queued caller, clears the queue, shuts the thread down and
 * resets the flag.
 */
package com.branovex.android.drm;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import mivevan.ExoMediaDrm;
import mivevan.sg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class is responsible for ensuring that only one provision request is processed at the time.
 */
public final class ProvisioningManager {
    /**
     * Guarded by lock; true from the moment a request is accepted until the handler has notified
     * every callback and released the thread.
     */
    private static boolean provisioningInProgress;
    /**
     * Callbacks of callers that arrived while a request was running; drained and cleared under
     * lock by the handler.
     */
    private final static List<ProvisionedCallback> provisionedCallbacks = new ArrayList<>();
    private static final int MSG_PROVISION = 0;
    private static final Object lock = new Object();
    private static
    PostRequestHandler postRequestHandler;
    private static
    HandlerThread requestHandlerThread;

    private ProvisioningManager() {
    }

    /**
     * Runs outside lock, but only the caller that has just set provisioningInProgress reaches it,
     * so no other sender runs it at the same time and the handler has already finished tearing the
     * previous thread down.
     */
    private static void maybeInitializeThreads() {
        if (postRequestHandler == null) {
            // Setup provision request handling.
            requestHandlerThread = new HandlerThread("DrmProvisioningHandler");
            requestHandlerThread.start();
            postRequestHandler = new PostRequestHandler(requestHandlerThread.getLooper());
        }
    }

    /**
     * @param provisionedCallback Will also provide the error
     * @return true if provisioning has been started
     */
    public static boolean sendProvisionRequest(UUID uuid, BranovexMediaDrm drm, sg mediaDrmListener, ProvisionedCallback provisionedCallback) {
        synchronized (lock) {
            // A concurrent caller gets false and no request of its own; its callback is notified
            // when the running request finishes, with null data rather than the response.
            if (provisioningInProgress) {
                provisionedCallbacks.add(provisionedCallback);
                return false;
            }
            provisioningInProgress = true;
        }
        maybeInitializeThreads();
        // drm.getProvisionRequest() runs here on the calling thread; only the
        // executeProvisionRequest call on mediaDrmListener happens on the handler thread.
        postRequestHandler
                .obtainMessage(MSG_PROVISION, new ProvisionData(uuid, drm.getProvisionRequest(),
                        provisionedCallback, mediaDrmListener))
                .sendToTarget();
        return true;
    }

    @SuppressLint("HandlerLeak")
    static class PostRequestHandler extends Handler {
        PostRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ProvisionData request = (ProvisionData) msg.obj;
            try {
                // Runs on the DrmProvisioningHandler thread, so every callback is invoked there,
                // and the queued ones are invoked while lock is held.
                byte[] response = request.mediaDrmCallback.executeProvisionRequest(request.uuid, request.provisionRequest);
                request.provisionedCallback.onSuccess(response);
                synchronized (lock) {
                    for (final ProvisionedCallback callback : provisionedCallbacks) {
                        callback.onSuccess(null);
                    }
                    provisionedCallbacks.clear();
                    releaseThread();
                    provisioningInProgress = false;
                }
            } catch (Exception e) {
                // Queued callers receive onError(null), not the exception; only the original
                // requester sees e.
                request.provisionedCallback.onError(e);
                synchronized (lock) {
                    for (final ProvisionedCallback callback : provisionedCallbacks) {
                        callback.onError(null);
                    }
                    provisionedCallbacks.clear();
                    releaseThread();
                    provisioningInProgress = false;
                }
            }
        }

        /**
         * Called under the lock before provisioningInProgress is cleared, so that a request sent
         * afterwards starts a new thread instead of posting to this quitting one.
         */
        private static void releaseThread() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                requestHandlerThread.quitSafely();
                requestHandlerThread = null;
                postRequestHandler = null;
            } else {
                requestHandlerThread.quit();
                requestHandlerThread = null;
                postRequestHandler = null;
            }
        }
    }

    static class ProvisionData {
        private ProvisionData(UUID uuid, ExoMediaDrm.ProvisionRequest provisionRequest,
                      ProvisionedCallback provisionedCallback, sg mediaDrmCallback) {
            this.uuid = uuid;
            this.provisionRequest = provisionRequest;
            this.provisionedCallback = provisionedCallback;
            this.mediaDrmCallback = mediaDrmCallback;
        }

        private final UUID uuid;
        private final ExoMediaDrm.ProvisionRequest provisionRequest;
        private final ProvisionedCallback provisionedCallback;
        private final sg mediaDrmCallback;
    }

    public interface ProvisionedCallback {
        void onSuccess(Object data);

        void onError(Exception e);
    }
}
