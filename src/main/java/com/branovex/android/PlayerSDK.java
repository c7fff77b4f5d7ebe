/*
 * Holds process-wide SDK state: static tuning flags, registries of plugins and DRM components, and
 * the one-time initialization sequence. init stores the application context and fills in a default
 * key store, connectivity checker and track type provider when none was set. It then takes the
 * single permit of initializerLock and starts an InitializerThread, which loads native libraries
 * and checks the license off the main thread. On success, postLicenseLoading runs on the main
 * looper: it applies device blacklists, installs a cookie handler, marks the SDK initialized,
 * releases the permit and initializes registered plugins. On failure, onInitError rolls back the
 * defaults init created and records the error, and the permit is released so waitForInitialization
 * can rethrow the error and init can run again.
 */
package com.branovex.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.branovex.LicenseLoader;
import com.branovex.ManifestLicenseLoader;
import com.branovex.SimpleLicenseLoader;
import com.branovex.analytics.Crashlog;
import com.branovex.android.downloader.Downloadable;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.SharedPreferencesKeyStore;
import com.branovex.android.network.ConnectivityCheck;
import com.branovex.android.network.DefaultConnectivityCheck;
import com.branovex.android.network.DefaultHttpDataSourceBuilder;
import com.branovex.android.network.HttpDataSourceBuilder;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.DefaultPlayerPlugin;
import com.branovex.android.player.DefaultTrackTypeProvider;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.TrackTypeProvider;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.subtitles.SubtitlesPreviewBuilder;
import com.branovex.utils.Log;

import mivevan.afs;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * global SDK entry point.
 */
public final class PlayerSDK {
    /**
     * how long the player should wait at most for initialization.
     */
    private static final int INITIALIZATION_TIMEOUT = 5000; // 5s

    /**
     * Failure from the last initialization attempt: set by onInitError, cleared when init starts a
     * new attempt, rethrown by waitForInitialization and attached as the cause by getContext.
     */
    private static Throwable initializerError;
    /**
     * These plugin lists keep one instance per concrete class, and each register overload inserts
     * at index 0, so the most recently registered plugin comes first when a getter's list is
     * iterated.
     */
    private static final List<TrackRendererPlugin> trackRendererPlugins = new ArrayList<TrackRendererPlugin>();
    private static final List<PlayerPlugin> playerPlugins = new ArrayList<PlayerPlugin>();
    private static final List<Downloadable> downloadablePlugins = new ArrayList<Downloadable>();
    private static final List<PlayerViewPlugin> playerViewPlugins = new ArrayList<PlayerViewPlugin>();
    private static final List<PlayerControllerPlugin> playerControllerPlugins = new ArrayList<PlayerControllerPlugin>();
    /**
     * Keyed by the plugin's runtime class, so a second instance of the same class is refused with
     * a warning instead of replacing the first.
     */
    private static final Map<Class, Plugin> pluginRegistry = new HashMap<Class, Plugin>();
    /**
     * Also keyed by runtime class; a component is stored only if its own register() call did not
     * throw.
     */
    private static final Map<Class, DrmLicenseManagerComponent> drmComponentRegistry = new HashMap<Class, DrmLicenseManagerComponent>();
    /**
     * Single fair permit, taken by init before the initializer thread starts and released once
     * initialization ends either way; waitForInitialization borrows it to block until then.
     */
    private static final Semaphore initializerLock = new Semaphore(1, true);
    public static boolean ENABLE_MAX_REF_FRAME_WORKAROUND = false;
    public static int SECONDARY_DISPLAY = 6;
    public static int PLAYBACK_HD_CONTENT = 6;
    public static int VIDEO_CODEC_FILTER = 0;
    public static Point VIDEO_SIZE_FILTER = SdkConsts.VIDEO_SIZE_FILTER_AUTO;
    public static boolean MERGE_VIDEO_TRACKS = true;
    public static boolean ENABLE_DASH_EVENT_CALLBACK = false;
    public static boolean ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME = false;
    public static boolean CLIP_PERIODS = false;

    public static NetworkConfiguration DEFAULT_DOWNLOADER_NETWORK_CONFIGURATION = new NetworkConfiguration();
    public static float PREFERENCE_CODEC_IMPL = 100f;
    public static float PREFERENCE_TRACK_TYPE = 40f;
    public static float PREFERENCE_CODEC_MIME = 20f;
    public static float PREFERENCE_PIXEL_COUNT = 10f;

    public static float CODEC_WEIGHT_IMPL_HW = 1f;
    public static float CODEC_WEIGHT_IMPL_SW = 0.5f;

    public static float CODEC_WEIGHT_MIME_H265_HW = 1f;
    public static float CODEC_WEIGHT_MIME_H265_SW = 0.3f;
    public static float CODEC_WEIGHT_MIME_H264_HW = 0.5f;
    public static float CODEC_WEIGHT_MIME_H264_SW = 0.4f;
    public static float CODEC_WEIGHT_MIME_OTHER = 0.2f;

    public static int CRASHLOG_AUTO_REPORT = 2;
    public static int FAST_BITRATE_SWITCHING = 0;
    /**
     * This entry matches by model prefix, so a device with the same manufacturer whose model
     * string merely starts with the listed model also matches.
     */
    private static final PlayerSDK.Device DUMMY_SURFACE_BLACKLIST[] = new PlayerSDK.Device[]{
            new PlayerSDK.Device("Sony", "BRAVIA", true),
    };

    public static boolean ENABLE_TRICK_MODE_TRACK_SWITCH = false;
    public static boolean ENABLE_CONNECTIVITY_CHECKS = false;
    /**
     * Uses the two-argument constructor, so manufacturer and model must both match exactly and
     * case-sensitively.
     */
    private static final PlayerSDK.Device FAST_BITRATE_SWITCHING_BLACKLIST[] = new PlayerSDK.Device[]{
        new PlayerSDK.Device("samsung", "Nexus 10")
    };
    /**
     * postLicenseLoading only consults the dummy surface blacklist while this is still 0, so a
     * non-zero value set by the app before initialization is kept.
     */
    public static int DUMMY_SURFACE_MODE = 0;
    public static boolean SECURE_SURFACE_VIEW_DISABLED = false;
    public static boolean PRESCAN_DASH_MANIFESTS = false;
    public static HttpDataSourceBuilder HTTP_DATASOURCE_BUILDER = new DefaultHttpDataSourceBuilder();
    public static boolean FORCE_SINGLE_DRM_SESSION = false;
    public static boolean FORCE_UNSECURED_DECODER = false;
    public static boolean FORCE_WIDEVINE_L3 = false;
    public static boolean FORCE_VIDEO_CODEC_MAX_INPUT_SIZE_UNKNOWN = false;
    /**
     * Handler on the main thread, used to finish the init process.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Drm registrations are appended without a duplicate check, so registering the same Drm twice
     * stores it twice; isPluginRegistered relies on List.contains and therefore on equals.
     */
    private static List<Drm> registeredPlugins = new ArrayList<Drm>();
    private static final String TAG = "PlayerSDK";
    private static Context ctx;
    /**
     * Becomes true only after postLicenseLoading has run on the main thread, which lets
     * waitForInitialization return without touching the lock.
     */
    private static boolean initialized;
    /**
     * Set as soon as init starts an attempt and cleared only by onInitError, so a second init
     * cannot start another initializer while one is running or after one has succeeded.
     */
    private static boolean initializerCreated;
    /**
     * These two flags record whether init, rather than the app, filled in DEFAULT_KEY_STORE and
     * TRACK_TYPE_PROVIDER, so onInitError clears only the defaults it created itself.
     */
    private static boolean defaultKeyStoreCreated;
    private static boolean defaultTrackTypeProviderCreated;
    public static java.security.KeyStore SSL_KEY_STORE;
    public static KeyStore DEFAULT_KEY_STORE;
    public static ConnectivityCheck CONNECTIVITY_CHECKER;
    public static TrackTypeProvider TRACK_TYPE_PROVIDER;
    public static LicenseLoader licenseLoader;

    public static SubtitlesPreviewBuilder SUBTITLE_PREVIEW_BUILDER;

    /**
     * the default CookieManager, installed globally if no other cookie handler is set.
     */
    private static final CookieManager defaultCookieManager;

    static {
        // Load default libraries
        CLLibraryLoader.register("gnustl_shared");
        // Library names are only registered here; InitializerThread loads them later through
        // CLLibraryLoader.load, off the main thread.
        CLLibraryLoader.register("abr");
        CLLibraryLoader.register("sdk");

        // Runs when the class is first loaded, so the default player plugin is registered before
        // any init call.
        register(new DefaultPlayerPlugin());


        // Accepts cookies only from the server that set them; postLicenseLoading installs it as
        // the process default only when no CookieHandler exists, so a handler provided by the app
        // is left in place.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerSDK() {
    }

    public static void addLegacyDeviceScreenResolution(String make, String model) {
        // Appends the make/model pair to afs.a_9 immediately, whether or not init has run.
        afs.a_9.add(new Pair<>(make, model));
    }

    public static Context getContext() {
        // ctx is set at the start of init, not when initialization finishes, so this returns a
        // context even while the initializer thread is still running. It throws again after a
        // failed attempt, because onInitError nulls ctx, and that failure becomes the cause.
        if (ctx == null) {
            throw new RuntimeException("branoVex SDK not initialized!",
                    initializerError);
        }
        return ctx;
    }

    public static List<Downloadable> getDownloadablePlugins() {
        // Each getter returns a read-only view of the live collection, so later registrations show
        // through but callers cannot modify the registry.
        return Collections.unmodifiableList(downloadablePlugins);
    }

    public static Collection<DrmLicenseManagerComponent> getDrmLicenseManagerComponents() {
        return Collections.unmodifiableCollection(drmComponentRegistry.values());
    }

    public static List<PlayerControllerPlugin> getPlayerControllerPlugins() {
        return Collections.unmodifiableList(playerControllerPlugins);
    }

    public static List<PlayerPlugin> getPlayerPlugins() {
        return Collections.unmodifiableList(playerPlugins);
    }

    public static List<PlayerViewPlugin> getPlayerViewPlugins() {
        return Collections.unmodifiableList(playerViewPlugins);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Plugin> T getPlugin(Class<T> clz) {
        // Lookup is by exact key, so asking for an interface or superclass returns null unless a
        // plugin whose runtime class is exactly clz was registered.
        return (T) pluginRegistry.get(clz);
    }

    public static Collection<Plugin> getPlugins() {
        return Collections.unmodifiableCollection(pluginRegistry.values());
    }

    public static List<TrackRendererPlugin> getTrackRendererPlugins() {
        return Collections.unmodifiableList(trackRendererPlugins);
    }

    public static String getVersion() {
        return "4.2.18";
    }

    /**
     * Initialize the player with the manifest based license
     *
     * @param context the android context to operate within
     */
    public static void init(final Context context) {
        init(context, new ManifestLicenseLoader(context));
    }

    public static void init(final Context context, final LicenseLoader licenseLoader) {
        // Only the first call proceeds, and later calls are ignored while an attempt is running or
        // after success. After a failure, onInitError clears both conditions, so init can retry.
        if (ctx == null && !initializerCreated) {
            // Keeping the application context rather than the passed one means the static field
            // does not retain a shorter-lived context such as an Activity.
            ctx = context.getApplicationContext();
            PlayerSDK.licenseLoader = licenseLoader;

            initializerCreated = true;
            // Clears the error from any earlier failed attempt, so waitForInitialization does not
            // rethrow it during this one.
            initializerError = null;

            // Each default below is created only when the app left the field null before calling
            // init.
            if (DEFAULT_KEY_STORE == null) {
                DEFAULT_KEY_STORE = new SharedPreferencesKeyStore(ctx);
                defaultKeyStoreCreated = true;
            }
            if (CONNECTIVITY_CHECKER == null) {
                // No flag tracks this default, so it survives a failed attempt; note that it
                // receives the caller's context, not ctx.
                CONNECTIVITY_CHECKER = new DefaultConnectivityCheck(context, "google.com");
            }
            if (TRACK_TYPE_PROVIDER == null) {
                TRACK_TYPE_PROVIDER = new DefaultTrackTypeProvider();
                defaultTrackTypeProviderCreated = true;
            }

            try {
                // The permit is taken on the calling thread before the initializer starts, so a
                // waitForInitialization call made after init blocks until the thread or
                // postLicenseLoading releases it.
                initializerLock.acquire();
                new InitializerThread().start();
            } catch (final Throwable e) {
                // If acquire is interrupted or the thread cannot start, the attempt is rolled back
                // here and the permit is returned.
                onInitError(e);
                initializerLock.release();
            }
        }
    }

    /**
     * Initialize the player with the specified license
     *
     * @param context    the android context to operate within
     * @param licenseKey the license key
     */
    public static void init(final Context context, final String licenseKey) {
        init(context, new SimpleLicenseLoader(licenseKey));
    }

    /**
     * Checks to see if a particular Drm plugin is registered
     *
     * @param drm Drm plugin to check
     * @return boolean indicating if plugin is registered
     */
    public static boolean isPluginRegistered(Drm drm) {
        return registeredPlugins.contains(drm);
    }

    /**
     * Logs the recorded failure and rethrows the same Throwable instance unchanged.
     */
    private static void maybeThrowInitializerError() throws Throwable {
        if (initializerError != null) {
            Log.e(TAG, "Initialization failed: "
                            + initializerError.getMessage(),
                    initializerError);
            throw initializerError;
        }
    }

    private static void onInitError(Throwable e) {
        Log.e(TAG, "Error while initializing the Player SDK: "
                        + e.getMessage(),
                e);
        Crashlog.log(TAG, "Error while initializing the Player SDK: "
                + e.getMessage());
        Crashlog.report(e);
        // Nulling ctx makes getContext throw again and, together with clearing initializerCreated
        // below, lets the next init start over.
        ctx = null;
        if (defaultKeyStoreCreated) {
            DEFAULT_KEY_STORE = null;
            defaultKeyStoreCreated = false;
        }
        if (defaultTrackTypeProviderCreated) {
            TRACK_TYPE_PROVIDER = null;
            defaultTrackTypeProviderCreated = false;
        }
        initializerCreated = false;
        // The error is recorded last; the caller releases the permit after this returns, so a
        // woken waiter finds it set.
        initializerError = e;
    }

    private static native boolean validateLicense();

    /**
     * Runs on the main thread via uiHandler once the license check passes. Blacklist adjustments
     * and the cookie handler are set before initialized and the permit release, so code woken by
     * waitForInitialization sees them. Plugin init calls come after the release, so a waiter may
     * resume before every Plugin.init has finished.
     */
    private static void postLicenseLoading() {
        UserAgent userAgent = new UserAgent();
        Crashlog.set("CL-SDK-Version", "4.2.18 [40]");
        Log.d(TAG, "UserAgent: " + userAgent.toString());
        Log.i(TAG, "Initialized branoVex SDK version 4.2.18");
        // Blacklist entries are compared by calling equals on the entry, so each entry's prefix
        // flag decides how this device's model is matched.
        final Device device = new PlayerSDK.Device(Build.MANUFACTURER, Build.MODEL);

        for (PlayerSDK.Device d : FAST_BITRATE_SWITCHING_BLACKLIST) {
            if (d.equals(device)) {
                Log.w(TAG, "Disabling Fast Bitrate Switching for known unsupported device: " + device);
                // The first match ends the loop; unlike the dummy surface check, this overwrites
                // any value the app set.
                FAST_BITRATE_SWITCHING = 2;
                break;
            }
        }

        if (DUMMY_SURFACE_MODE == 0) {
            for (PlayerSDK.Device d : DUMMY_SURFACE_BLACKLIST) {
                if (d.equals(device)) {
                    Log.w(TAG, "Disabling Dummy Surface usage for known unsupported device: " + device);
                    DUMMY_SURFACE_MODE = 2;
                    break;
                }
            }
        }

        // Only fills an empty slot, so a CookieHandler installed by the app before initialization
        // is kept.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(defaultCookieManager);
        }
        initialized = true;
        initializerLock.release();
        // Each Plugin in pluginRegistry receives the application context; iteration follows
        // HashMap order, which is unspecified.
        for (final Plugin p : pluginRegistry.values()) {
            p.init(getContext());
        }
    }

    /**
     * Registers an {@link com.branovex.android.Plugin}.
     *
     * @param plugin the plugin to register.
     */
    public static void register(final Plugin plugin) {
        // Duplicates are detected by runtime class. plugin.register() runs before the plugin is
        // stored, so if it throws the plugin is not recorded and the exception reaches the caller.
        if (pluginRegistry.containsKey(plugin.getClass())) {
            Log.w(TAG, "Plugin " + plugin.getClass().getName() + " already registered");
        } else {
            plugin.register();
            pluginRegistry.put(plugin.getClass(), plugin);
        }

    }

    /**
     * Registers a downloadable plugin
     *
     * @param plugin the plugin to register
     */
    public static void register(final Downloadable plugin) {
        // Rejects another instance of the same concrete class, then inserts at the front, so the
        // most recently registered type is iterated first.
        for (Downloadable d : downloadablePlugins) {
            if (d.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Downloadable plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!downloadablePlugins.contains(plugin)) {
            downloadablePlugins.add(0, plugin);
        }
    }

    /**
     * Adds a drm to supported plugins
     *
     * @param drm Drm plugin to register
     */
    public static void register(Drm drm) {
        registeredPlugins.add(drm);
    }

    public static void register(final PlayerControllerPlugin plugin) {
        for (PlayerControllerPlugin p : playerControllerPlugins) {
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "PlayerController-plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        // Same rule as the other lists: one instance per class, newest first.
        playerControllerPlugins.add(0, plugin);
    }

    /**
     * Registers a player manipulating plugins.
     *
     * @param plugin the plugin to register.
     */
    public static void register(final PlayerPlugin plugin) {
        for (PlayerPlugin p : playerPlugins) {
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Player plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!playerPlugins.contains(plugin)) {
            playerPlugins.add(0, plugin);
        }
    }

    public static void register(final PlayerViewPlugin plugin) {
        for (PlayerViewPlugin p : playerViewPlugins) {
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "PlayerView-plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        playerViewPlugins.add(0, plugin);
    }

    /**
     * Registers a renderer plugins.
     *
     * @param plugin the plugin to register.
     */
    public static void register(final TrackRendererPlugin plugin) {
        for (TrackRendererPlugin p : trackRendererPlugins) {
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Renderer plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!trackRendererPlugins.contains(plugin)) {
            trackRendererPlugins.add(0, plugin);
        }

    }

    public static void registerDrmLicenseManagerComponent(final DrmLicenseManagerComponent drmComponent) {
        // Unlike register(Plugin), exceptions from drmComponent.register() are caught and only
        // logged, and the component is stored only if registration completed.
        if (drmComponentRegistry.containsKey(drmComponent.getClass())) {
            Log.w(TAG, "DrmLicenseManagerComponent " + drmComponent.getClass().getName() + " already registered");
        } else {
            try {
                drmComponent.register();
                drmComponentRegistry.put(drmComponent.getClass(), drmComponent);
            } catch (Exception e) {
                Log.w(TAG, "Exception while registering DrmLicenseManagerComponent " + drmComponent.getClass().getName() + ": " + e);
            }
        }
    }

    /**
     * Blocks the calling thread 'till the player was initialized or an timeout occurred.
     *
     * @throws Throwable in case the initialization times out or was not triggered.
     */
    public static void waitForInitialization() throws Throwable {
        // Checks for a recorded failure first, so after a failed attempt this rethrows that error
        // even though initializerCreated is already false again.
        maybeThrowInitializerError();
        if (!initializerCreated) {
            // Reached only when no attempt is running and none has failed or succeeded, that is,
            // when init was never called.
            throw new BranovexPlayerException(
                    2,
                    8,
                    "PlayerSDK is not initialized!" +
                            " Make sure you call PlayerSDK.init!", null);

        }
        if (initialized) {
            return; // we skip the whole thing in case we already have been initialized.
        }
        // Waits up to INITIALIZATION_TIMEOUT milliseconds (5000) for the permit that init took;
        // the permit frees up when postLicenseLoading or the error path releases it.
        if (!initializerLock.tryAcquire(INITIALIZATION_TIMEOUT,
                TimeUnit.MILLISECONDS)) {
            Log.e(TAG, "Unable to initialize in time!");
            throw new BranovexPlayerException(
                    2,
                    8,
                    "Unable to initialize the player in time!", null);
        }
        // we could acquire the lock
        initializerLock.release();
        // The permit is returned at once so other waiters get through too. This second check
        // catches a failure that happened during the wait, because the error path also releases
        // the permit.
        maybeThrowInitializerError(); // and we also check for the error in case there was one

    }

    /**
     * Manufacturer/model key for the device blacklists; the manufacturer is compared exactly, and
     * the model either exactly or, when this instance's modelPrefixMatch is set, as a prefix of
     * the other device's model.
     */
    static class Device {
        public final String manufacturer;
        public final String model;
        public final boolean modelPrefixMatch;

        public Device(String _manufacturer, String _model) {
            this(_manufacturer, _model, false);
        }

        public Device(String _manufacturer, String _model, boolean modelPrefixMatch) {
            this.manufacturer = _manufacturer;
            this.model = _model;
            this.modelPrefixMatch = modelPrefixMatch;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Device device = (Device) o;

            if (manufacturer != null ? !manufacturer.equals(device.manufacturer) : device.manufacturer != null)
                return false;
            // Only this object's flag is consulted, so callers must call equals on the blacklist
            // entry. For example, with the flag set and model "ABC", a device model "ABC-1"
            // matches; if either model is null, the exact comparison applies.
            if (modelPrefixMatch && device.model != null && model != null) {
                return device.model.startsWith(model);
            } else if (model != null ? !model.equals(device.model) : device.model != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = manufacturer != null ? manufacturer.hashCode() : 0;
            result = 31 * result + (model != null ? model.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Device{" +
                    "manufacturer='" + manufacturer + '\'' +
                    ", model='" + model + '\'' +
                    '}';
        }
    }

    /**
     * Runs the slow part of initialization off the caller's thread and always ends by either
     * posting the main-thread step or releasing the permit through the error path.
     */
    static class InitializerThread extends Thread {
        private InitializerThread() {
        }

        public void run() {
            try {
                CLLibraryLoader.load();
                // The native license check runs only when CLLibraryLoader.ENABLED is set;
                // otherwise the thread goes straight to posting the main-thread step.
                if (CLLibraryLoader.ENABLED && !validateLicense()) {
                    // The invalid-license exception becomes the cause of a general initialization
                    // error, and the catch below records the outer exception.
                    throw new BranovexPlayerException(
                            2,
                            8,
                            "Error while initializing the Player SDK",
                            new BranovexPlayerException(
                                    2,
                                    23,
                                    "Invalid license!", null));
                }
                // postLicenseLoading is posted to the main looper rather than called here, so the
                // permit stays held until the main thread has run it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postLicenseLoading();
                    }
                });

            } catch (Throwable e) {
                // Any Throwable from library loading, the license check or posting ends the
                // attempt: it is rolled back and the permit is returned, so waitForInitialization
                // wakes and rethrows it.
                onInitError(e);
                initializerLock.release();
            }
        }
    }
}
