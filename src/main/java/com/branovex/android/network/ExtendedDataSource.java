/*
 * Routes each opened spec to one of several inner sources chosen by its URI, first swapping in a
 * local offline copy when one exists, and keeps the chosen source in dataSource until close clears
 * it. open picks and opens the source, and read forwards to it. When the HTTP source fails, either
 * call may block in maybeWaitForConnectivity until a connectivity broadcast finds the network
 * reachable or the player controller is released. The caller waits on networkLock, while the
 * broadcast receiver (on its own handler thread) and the release listener unregister the receiver
 * and notifyAll. After such a wait open retries once, and read lets ConnectivityRegainedException
 * propagate.
 */
package com.branovex.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.branovex.android.PlayerSDK;
import com.branovex.android.downloader.ZipDataSource;
import com.branovex.android.player.AbstractPlayerControllerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerListener;
import com.branovex.utils.FileHelper;
import com.branovex.utils.Log;

import mivevan.adw;
import mivevan.adz;
import mivevan.aea;
import mivevan.aed;
import mivevan.aeg;
import mivevan.aeh;
import mivevan.aeo;
import mivevan.aep;
import mivevan.afs;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class ExtendedDataSource implements aea {

    private static final String TAG = "DataSource";

    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_ASSET = "asset";

    private static final String SCHEME_ZIP = "zip";

    /**
     * Package-visible so ModifierDataSource can set request headers on it directly; it is also the
     * only route for which connectivity waiting runs.
     */
    final aea httpDataSource;
    private final aea fileDataSource;
    private final aea assetDataSource;
    private final aea contentDataSource;
    private final ZipDataSource zipDataSource;


    private final PlayerController playerController;

    /**
     * Non-null only while a wait is in progress; maybeWaitForConnectivity treats a non-null
     * receiver as already waiting and returns at once.
     */
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    /**
     * Thread and handler on which connectivity broadcasts are delivered; created in
     * addConnectivityChecker and quit and cleared in removeConnectivityChecker.
     */
    private HandlerThread connectivityChangeHandlerThread;
    private Handler connectivityChangeHandler;
    /**
     * Guards the three connectivity fields and is the monitor the reading thread waits on and the
     * receiver and release listener notify.
     */
    private final Object networkLock = new Object();

    /**
     * Source picked by the current open; null when nothing is open, and reset by close even if
     * closing throws.
     */
    private aea dataSource;

    /**
     * URI actually opened last, after any local-copy replacement; close does not clear it.
     */
    private Uri lastUri;

    public ExtendedDataSource(Context context, aeo transferListener,
                              aea baseDataSource) {
        this(context, transferListener, baseDataSource, null);
    }

    public ExtendedDataSource(Context context, aeo transferListener,
                              aea baseDataSource, PlayerController playerController) {
        this.httpDataSource = aep.a(baseDataSource);
        this.fileDataSource = new aeh(transferListener);
        this.assetDataSource = new adw(context, transferListener);
        this.contentDataSource = new adz(context, transferListener);
        this.zipDataSource = new ZipDataSource(transferListener);
        this.playerController = playerController;
    }

    public ExtendedDataSource(Context context, aeo transferListener, String userAgent) {
        this(context, transferListener, userAgent, false, null);
    }

    public ExtendedDataSource(Context context, aeo transferListener, String userAgent,
                              boolean allowCrossProtocolRedirects, SSLSocketFactory factory) {
        // Builds the HTTP route as an aeg from the user agent, listener, redirect flag and socket
        // factory, passing 8000 twice.
        this(context, transferListener, new aeg(userAgent, null,
                transferListener, 8000, 8000, allowCrossProtocolRedirects, null, factory));
    }


    /**
     * No transfer listener, no cross-protocol redirects and no custom socket factory.
     */
    public ExtendedDataSource(Context context, String userAgent) {
        this(context, null, userAgent, false, null);
    }

    /**
     * Registered on all five inner sources, so the listener sees transfers whichever route a later
     * open picks.
     */
    @Override
    public void addTransferListener(aeo transferListener) {
        httpDataSource.addTransferListener(transferListener);
        fileDataSource.addTransferListener(transferListener);
        assetDataSource.addTransferListener(transferListener);
        contentDataSource.addTransferListener(transferListener);
        zipDataSource.addTransferListener(transferListener);
    }

    /**
     * Close failures are logged, not thrown, and the finally block clears dataSource so a
     * following open is accepted.
     */
    @Override
    public void close() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (Throwable t) {
                Log.e(TAG, "Error while closing source: " + t.getMessage());
            } finally {
                dataSource = null;
            }
        }
    }

    public Uri getLastUri() {
        return lastUri;
    }

    /**
     * Always empty, even when the HTTP route is open; the inner source's response headers are not
     * exposed.
     */
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Null when nothing is open.
     */
    @Override
    public Uri getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }

    /**
     * Creates an url for a local copy of this resource.
     *
     * @param dataSpec the original data spec
     * @return the new data spec pointing at the local resource or null if it does not exist
     */
    private aed maybeReplaceWithLocalUrl(aed dataSpec) {
        // Only for URIs where afs.a returns false and a controller exists; e.g. if getOfflinePath
        // returns "/data/off" and convertToLocalFilePath returns "/x/a.mp4", the candidate is
        // "/data/off/x/a.mp4", by plain concatenation.
        if (!afs.a(dataSpec.a) && playerController != null) {
            String offlinePath = playerController.getOfflinePath();
            if (offlinePath != null) {
                String localFilePath = FileHelper.convertToLocalFilePath(dataSpec.a);
                Uri localFile = Uri.parse(offlinePath + localFilePath);
                // All other spec fields are copied unchanged; if the file is missing, null makes
                // open keep the original spec.
                if (new File(localFile.getPath()).exists()) {
                    return new aed(localFile, dataSpec.b, dataSpec.a_6, dataSpec.b_3, dataSpec.c, dataSpec.a_7, dataSpec.b_4);
                }
            }
        }
        return null;
    }

    @Override
    public long open(aed dataSpec) throws ZipDataSource.ZipDataSourceException, adw.a,
            adz.a, aeh.a, IOException {
        // aep.b is given whether dataSource is null, so an open without a preceding close is
        // checked here.
        aep.b(dataSource == null);

        // The local check runs before routing, so a replaced spec is then routed by its local file
        // URI.
        aed dataSpecForLocalCheck = maybeReplaceWithLocalUrl(dataSpec);
        if (dataSpecForLocalCheck != null) {
            dataSpec = dataSpecForLocalCheck;
        }

        lastUri = dataSpec.a;

        String scheme = dataSpec.a.getScheme();
        // When afs.a returns true, paths under /android_asset/ go to the asset source and all
        // other paths to the file source; otherwise routing goes by scheme, and any unmatched
        // scheme falls through to the HTTP source.
        if (afs.a(dataSpec.a)) {
            if (dataSpec.a.getPath().startsWith("/android_asset/")) {
                dataSource = assetDataSource;
            } else {
                dataSource = fileDataSource;
            }
        } else if (SCHEME_ASSET.equals(scheme)) {
            dataSource = assetDataSource;
        } else if (SCHEME_CONTENT.equals(scheme)) {
            dataSource = contentDataSource;
        } else if (SCHEME_ZIP.equals(scheme)) {
            dataSource = zipDataSource;
        } else {
            dataSource = httpDataSource;
        }

        // dataSource stays set even when open fails, so close is still needed before another open.
        try {
            return dataSource.open(dataSpec);
        } catch (IOException e) {
            try {
                // Returns normally when no wait happened (non-HTTP route, checks disabled, no
                // controller, already waiting, network reachable, or interrupted), and the
                // original error is rethrown; the exception means a wait ended, so open is retried
                // once and a second failure propagates.
                maybeWaitForConnectivity();
            } catch (ConnectivityRegainedException c) {
                // connectivity was back, try again
                Log.w(TAG, "Connectivity regained, re-opening connection");
                return dataSource.open(dataSpec);
            }
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        try {
            return dataSource.read(buffer, offset, readLength);
        } catch (IOException e) {
            // A read failure may block this thread until the wait ends; then either the original
            // error or ConnectivityRegainedException propagates, and the read itself is never
            // retried here.
            maybeWaitForConnectivity();
            throw e;
        }
    }

    /**
     * @throws ConnectivityRegainedException if http data source is used and it is connected
     */
    private void maybeWaitForConnectivity() throws ConnectivityRegainedException {
        if (!PlayerSDK.ENABLE_CONNECTIVITY_CHECKS) {
            return;
        }
        // Check so see whether we read from http
        if (dataSource != httpDataSource) {
            return;
        }
        if (playerController == null) {
            return;
        }
        // when we arrive here we have no connection and are reading using http
        synchronized (networkLock) {
            // A second failing caller arriving while a receiver is registered does not wait and
            // returns immediately.
            if (connectivityChangeReceiver != null) {
                // already waiting for network
                return;
            }

            // Checked under the lock, so the receiver is registered only after the network was
            // found unreachable.
            if (isNetworkAvailable()) {
                return;
            }
            // we seem to have no connectivity, let's register the connectivity change listener
            // and wait....
            playerController.getPlayerListeners().reportConnectivityLost();
            Log.w(TAG, "No network connection available, registering connectivity listener and waiting...");
            addConnectivityChecker(this.playerController);
            try {
                // wait releases networkLock so the receiver or release listener can take it,
                // remove the checker and notifyAll; no condition is re-checked, so every wake-up,
                // including one from onRelease, goes on to report connectivity gained and throw.
                networkLock.wait();
            } catch (InterruptedException e) {
                // On interruption the receiver is unregistered here and the caller rethrows its
                // original error; the interrupt flag is not restored.
                removeConnectivityChecker(this.playerController);
                return;
            }
            Log.i(TAG, "Connectivity regained!");
            playerController.getPlayerListeners().reportConnectivityGained();
            // connectivity has been regained by now
            throw new ConnectivityRegainedException();
        }
    }

    /**
     * Undoes addConnectivityChecker: unregisters the receiver, quits the handler thread, nulls all
     * three fields and detaches the release listener; every caller holds networkLock.
     */
    private void removeConnectivityChecker(PlayerController playerController) {
        if (playerController == null) {
            return;
        }

        if (connectivityChangeReceiver != null) {
            Context context = playerController.getContext();
            context.unregisterReceiver(connectivityChangeReceiver);
        }

        if (connectivityChangeHandlerThread != null) {
            connectivityChangeHandlerThread.quit();
        }

        this.connectivityChangeHandler = null;
        this.connectivityChangeHandlerThread = null;
        this.connectivityChangeReceiver = null;
        playerController.removePlayerControllerListener(playerControllerListener);

    }

    /**
     * Registers a fresh receiver for CONNECTIVITY_ACTION broadcasts delivered on a
     * minimum-priority handler thread, and hooks the release listener so releasing the player can
     * end the wait.
     */
    private void addConnectivityChecker(PlayerController playerController) {
        if (playerController == null) {
            return;
        }

        // Tearing down an existing receiver also nulls the handler, so a new thread is always
        // created below in that case.
        if (connectivityChangeReceiver != null) {
            removeConnectivityChecker(playerController);
        }

        if (connectivityChangeHandler == null) {
            connectivityChangeHandlerThread = new HandlerThread("Connectivity-Checker", Thread.MIN_PRIORITY);
            connectivityChangeHandlerThread.start();
            connectivityChangeHandler = new Handler(connectivityChangeHandlerThread.getLooper());
        }

        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        Context context = playerController.getContext();
        context.registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                null, connectivityChangeHandler);
        playerController.addPlayerControllerListener(playerControllerListener);
    }

    /**
     * PlayerSDK.CONNECTIVITY_CHECKER takes precedence; without it a new DefaultConnectivityCheck
     * for "google.com" is built on each call.
     */
    private boolean isNetworkAvailable() {
        ConnectivityCheck connectivityCheck = PlayerSDK.CONNECTIVITY_CHECKER;
        if (connectivityCheck == null) {
            connectivityCheck = new DefaultConnectivityCheck(PlayerSDK.getContext(), "google.com");
        }
        return connectivityCheck.isConnected();
    }

    /**
     * Wakes a waiting reader when the controller is released; notifyAll sits in finally so the
     * waiter is released even if unregistering throws.
     */
    private final PlayerControllerListener playerControllerListener = new AbstractPlayerControllerListener() {
        @Override
        public void onRelease(PlayerController playerController) {
            synchronized (networkLock) {
                try {
                    Log.i(TAG, "PlayerController released, removing connectivity change listener");
                    // if we are (still) waiting for a connection abort
                    removeConnectivityChecker(playerController);
                } finally {
                    networkLock.notifyAll();
                }
            }
        }
    };

    /**
     * Runs on the connectivity handler thread; broadcasts that still find the network unreachable
     * are ignored, and the first that finds it reachable unregisters the receiver and wakes the
     * waiter.
     */
    class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (networkLock) {
                if (isNetworkAvailable()) {
                    try {
                        removeConnectivityChecker(playerController);
                    } finally {
                        networkLock.notifyAll();
                    }
                }
            }
        }
    }
}
