package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;

import mivevan.rz;

/**
 * A DrmLicenseLoader can be used to fetch offline DRM licenses from a media URL. It can also remove DRM license for offline content.
 * <p>
 * The DrmLicenseLoader creates a new thread on a new handler and can take a callback that will provide status information.
 * </p>
 * <p>
 * A new DrmLicenseLoader instance needs to be created for every fetch/remove action. After {@link Callback#onLicenseLoaded()} or {@link Callback#onLicenseRemoved()} has been called
 * or after an error {@link Callback#onError(BranovexPlayerException)} has been called the DrmLicenseLoader is no longer
 * active and can be released.
 * </p>
 *
 * @see Builder
 */
public class DrmLicenseLoader {

    private static final String TAG = "DrmLicenseLoader";
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_FETCH = 1;
    private static final int MSG_DELETE = 2;

    private final PlayerController playerController;
    private final String contentUrl;
    private final boolean mergeVideoTracks;
    private final DrmConfiguration drmConfiguration;
    private final Handler licenseLoaderHandler;
    private final Callback callback;

    private HandlerThread licenseLoaderThread;
    private final PlayerPlugin playerPlugin;

    private DrmLicenseLoader(final PlayerPlugin playerPlugin, PlayerController playerController, String contentUrl, boolean mergeVideoTracks, DrmConfiguration drmConfiguration, Callback callback) {
        this.playerPlugin = playerPlugin;
        this.playerController = playerController;
        this.contentUrl = contentUrl;
        this.mergeVideoTracks = mergeVideoTracks;
        this.drmConfiguration = drmConfiguration;
        this.callback = callback;

        // The worker thread starts here, so every built instance owns a live thread until a
        // shutdown message is handled; a loader that never calls load or remove keeps it running.
        licenseLoaderThread = new HandlerThread("license-loader");
        licenseLoaderThread.start();
        licenseLoaderHandler = new Handler(licenseLoaderThread.getLooper(), new HandlerCallback());


        // Player errors reported by the controller end the job too: the callback gets the error
        // and the worker thread is asked to quit.
        playerController.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onError(BranovexPlayerException exception) {
                callback.onError(exception);
                DrmLicenseLoader.this.close();
            }
        });
    }


    /**
     * Shutdown is queued instead of quitting directly, so any fetch or delete message already
     * queued ahead of it still runs first.
     */
    private void close() {
        licenseLoaderHandler.obtainMessage(MSG_SHUTDOWN).sendToTarget();
    }

    /**
     * Runs on the worker thread. Either exactly one of onLicenseRemoved or onError is called, and
     * the controller is always destroyed and the thread shut down afterwards.
     */
    private void deleteLicense() {
        try {
            playerController.removeLicense();
            callback.onLicenseRemoved();
        } catch (Exception e) {
            // An exception thrown by onLicenseRemoved itself also lands here, so the callback can
            // see both a success and an error.
            callback.onError(new BranovexPlayerException(2, 16, "Error while removing license", e));
        } finally {
            playerController.destroy();
            close();
        }
    }

    /**
     * Runs on the worker thread. Init data stays null when the plugin offers no provider, and
     * fetchLicenses then receives two null values.
     */
    private void fetchLicense() {
        try {
            PlayerPlugin.DrmInitDataProvider drmInitDataProvider = playerPlugin.createDrmInitDataProvider();
            rz videoDrmInitData = null;
            rz audioDrmInitData = null;
            if (drmInitDataProvider != null) {
                DrmInitDataContainer drmInitDataContainer = drmInitDataProvider.loadDrmInitData(contentUrl, mergeVideoTracks, playerController.getDataSourceFactory());
                videoDrmInitData = drmInitDataContainer.videoDrmInitData;
                audioDrmInitData = drmInitDataContainer.audioDrmInitData;
            }

            playerController.fetchLicenses(videoDrmInitData, audioDrmInitData);
            callback.onLicenseLoaded();
        } catch (Exception e) {
            // An exception thrown by onLicenseLoaded also lands here, so both callbacks may fire
            // for one fetch.
            callback.onError(new BranovexPlayerException(2, 16, "Error while fetching license", e));
        } finally {
            // Done in finally so the controller is released and the thread stopped on both success
            // and failure; the instance cannot be reused afterwards.
            playerController.destroy();
            close();
        }
    }

    /**
     * Returns the first registered plugin that accepts the type and configuration, so registration
     * order decides ties; null when none match.
     */
    private static PlayerPlugin findPlayerPlugin(int contentType, DrmConfiguration drmConfiguration) {
        for (PlayerPlugin playerPlugin : PlayerSDK.getPlayerPlugins()) {
            if (playerPlugin.isFormatSupported(contentType, drmConfiguration)) {
                return playerPlugin;
            }
        }
        return null;
    }

    /**
     * Starts the fetching process of the offline license.
     * You have to wait for {@link Callback#onLicenseLoaded()} or {@link Callback#onError(BranovexPlayerException)} to be called.
     * Starting the DrmLicenseLoader again will lead to an error.
     *
     * @see Builder#Builder(Context, String, DrmConfiguration, Callback)
     * @see DrmLicenseLoader
     */
    public void load() {
        // A renderer creation failure is only logged and the fetch still proceeds, so its effect
        // shows up later as an error from the fetch.
        try {
            playerPlugin.createRendererContainers(playerController, drmConfiguration);
        } catch (BranovexPlayerException e) {
            Log.e(TAG, "Error while creating renderers: " + e.getMessage());
        }
        // The fetch runs on the worker thread; this call returns at once.
        licenseLoaderHandler.obtainMessage(MSG_FETCH).sendToTarget();
    }

    /**
     * Removes the offline license.
     * You have to wait for {@link Callback#onLicenseRemoved()} or {@link Callback#onError(BranovexPlayerException)} to be called.
     * Starting the DrmLicenseLoader again will lead to an error.
     *
     * @see Builder#Builder(Context, String, DrmConfiguration, Callback)
     * @see DrmLicenseLoader
     */
    public void remove() {
        try {
            // As in load, a renderer failure is logged and the removal still goes ahead.
            playerPlugin.createRendererContainers(playerController, drmConfiguration);
        } catch (BranovexPlayerException e) {
            Log.e(TAG, "Error while creating renderers: " + e.getMessage());
        }
        licenseLoaderHandler.obtainMessage(MSG_DELETE).sendToTarget();
    }


    public static class Builder {

        private final PlayerController playerController;
        private final String contentUrl;
        private final Callback callback;
        private final DrmConfiguration drmConfiguration;
        private boolean mergeVideoTracks;
        private int contentType;
        /**
         * Creates a new Builder for a DrmLicenseLoader.
         * A builder can be created via a {@link PlayerConfig} object or via the specific parameters.
         *
         * @param context      the Context for the DrmLicenseLoader
         * @param playerConfig a {@link PlayerConfig} object holding all necessary information for the loading process
         * @param callback     a {@link Callback} interface which delivers the result of the loading process
         */
        public Builder(Context context, PlayerConfig playerConfig, Callback callback) {
            this.callback = callback;
            this.contentUrl = playerConfig.contentUrl;
            this.drmConfiguration = playerConfig.drmConfiguration;
            // Checked here because the configuration is read from the config object; the other
            // constructor defers this check to get.
            if (drmConfiguration == null) {
                throw new NullPointerException("DrmConfiguration cannot be null.");
            }
            this.contentType = playerConfig.contentType;
            this.mergeVideoTracks = playerConfig.mergeVideoTracks;
            playerController = new PlayerController(context);
            // Only this constructor applies the request modifier from the config.
            playerController.setUpRequestModifier(playerConfig);
        }

        /**
         * Creates a new Builder for a DrmLicenseLoader.
         * A builder can be created via a {@link PlayerConfig} object or via the specific parameters.
         *
         * @param context         the Context for the DrmLicenseLoader
         * @param contentUrl      the url of the content to fetch the license for
         * @param drmConfiguration a {@link DrmConfiguration} instance which contains all settings required to play a DRM protected content
         * @param callback        a {@link Callback} interface which delivers the result of the loading process
         */
        public Builder(Context context, String contentUrl, DrmConfiguration drmConfiguration, Callback callback) {
            this.contentUrl = contentUrl;
            this.drmConfiguration = drmConfiguration;
            this.callback = callback;
            // -1 marks the type as unset, so get guesses it from the URL.
            this.contentType = -1;
            this.mergeVideoTracks = PlayerSDK.MERGE_VIDEO_TRACKS;
            playerController = new PlayerController(context);
        }

        /**
         * Optionally sets the content type. If not set, the type is guessed from the content URL.
         *
         * @param type the type of the content you want to fetch the license for
         * @return the builder reference
         */
        public Builder contentType(int type) {
            this.contentType = type;
            return this;
        }

        /**
         * Sets the data source factory used for the offline license fetch request.
         *
         * @param dataSourceFactory a {@link DataSourceFactory} to use to create data sources
         * @return the builder reference
         */
        public Builder dataSourceFactory(DataSourceFactory dataSourceFactory) {
            playerController.setDataSourceFactory(dataSourceFactory);
            return this;
        }

        /**
         * Instantiate a new DrmLicenseLoader instance.
         *
         * @return a loader instance
         */
        public DrmLicenseLoader get() {
            if (contentUrl == null) {
                throw new NullPointerException("No URL to content specified");
            }
            if (drmConfiguration == null) {
                throw new NullPointerException("No DRM configuration specified");
            }
            // An offline ID is required because the loader only handles offline licenses.
            if (drmConfiguration.offlineId == null) {
                throw new IllegalArgumentException("No offline ID specified in DRM configuration");
            }
            // Only replaced when still unset; an explicit type from contentType always wins.
            if (contentType == -1) {
                contentType = PlayerConfig.guessFormat(contentUrl);
            }
            PlayerPlugin playerPlugin = findPlayerPlugin(contentType, drmConfiguration);
            if (playerPlugin == null) {
                throw new IllegalArgumentException("No plugin found for " + drmConfiguration + " and " + contentUrl);
            }
            // The controller is handed over, so a builder should produce only one loader; a second
            // get would share and later see a destroyed controller.
            return new DrmLicenseLoader(playerPlugin, playerController, contentUrl, mergeVideoTracks, drmConfiguration, callback);
        }

        /**
         * Add a header parameter that is attached to the media request.
         *
         * @param name  the parameter name
         * @param value the parameter value
         * @return the builder reference
         */
        public Builder headerParameter(String name, String value) {
            playerController.getDataSourceFactory().addHeaderParameter(name, value);
            return this;
        }

        /**
         * Optional parameter to define whether to merge all video tracks of the content for the offline license fetch request or not.
         *
         * @param mergeVideoTracks whether to merge all video tracks
         * @return the builder reference
         */
        public Builder mergeVideoTracks(boolean mergeVideoTracks) {
            this.mergeVideoTracks = mergeVideoTracks;
            return this;
        }

        /**
         * Add a query parameter that is attached to the media request. The final url is a concatenation of the media url and all query parameters.
         *
         * @param name  the parameter name
         * @param value the parameter value
         * @return the builder reference
         */
        public Builder queryParameter(String name, String value) {
            playerController.getDataSourceFactory().addQueryParameter(name, value);
            return this;
        }
    }

    /**
     * All messages are handled on the loader thread, in order of arrival.
     */
    class HandlerCallback implements Handler.Callback {
        private HandlerCallback() {}

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHUTDOWN:
                    licenseLoaderThread.quit();
                    return true;
                case MSG_FETCH:
                    fetchLicense();
                    return true;
                case MSG_DELETE:
                    deleteLicense();
                    return true;
            }
            // Unknown message codes are not consumed.
            return false;
        }
    }

    public interface Callback {
        void onLicenseLoaded();

        void onLicenseRemoved();

        void onError(BranovexPlayerException e);

    }
}
