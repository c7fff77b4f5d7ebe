/*
 * Runs one playback session at a time on a player object built from plugin-supplied renderers.
 * open() stores a PlayerConfig, request modifiers, sideloaded subtitles, analytics and
 * configurations, then preparePlayer() waits for SDK initialization in an AsyncPlayerLoader.
 * onRenderers() then builds the ExtendedTrackSelector, the player and a media source that may be
 * merged with subtitles, clipped and wrapped for ads. Player callbacks reach
 * ExoPlayerEventListener, which filters states through a transition table and an ad-finished wait,
 * maps errors to typed fatal errors, and starts position and live catch-up polling on the main
 * handler. play(), pause(), seeks and speed changes go through a swappable delegate (DefaultAPI,
 * SeekMode or DecoderMode) chosen from the trickplay configuration. release() ends the session,
 * and destroy() additionally shuts down plugin components and listeners.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.LicenseLoader;
import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.analytics.AnalyticsSessionProxy;
import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdClientInterface;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdProvider;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.Adverts;
import com.branovex.android.downloader.DownloadInfo;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.android.network.ModifierDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.ResponseModifier;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.exceptions.FilterException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.ExoSubtitlesStyleObserver;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.SelectorUtils;
import com.branovex.utils.Codecs;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.ui.SubtitleView;

import mivevan.C;
import mivevan.adl;
import mivevan.aea;
import mivevan.aed;
import mivevan.aei;
import mivevan.aeo;
import mivevan.afs;
import mivevan.pt;
import mivevan.pw;
import mivevan.px;
import mivevan.py;
import mivevan.qc;
import mivevan.qj;
import mivevan.ql;
import mivevan.qm;
import mivevan.qn;
import mivevan.qo;
import mivevan.qt;
import mivevan.rz;
import mivevan.sa;
import mivevan.wa;
import mivevan.wd;
import mivevan.xp;
import mivevan.xr;
import mivevan.yc;
import mivevan.yd;
import mivevan.ye;
import mivevan.yh;
import mivevan.yr;
import mivevan.yt;
import mivevan.yw;
import mivevan.yx;
import mivevan.zw;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * The constructor builds plugin components once, while open() and release() can cycle through many
 * sessions on the same instance before destroy() ends it.
 */
@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class PlayerController {

    // translateExoPlayerState() maps the player's numeric states onto Idle, Buffering, Pausing,
    // Playing and Finished. Preparing is only entered from AsyncPlayerLoader, just before
    // onRenderers(). isValidPlayerStateTransition() decides which changes are applied.
    public enum State {
        /**
         * We never got initialized (neither state nor contentUrl are set)
         */
        Idle,
        /**
         * We are initializing the Player
         */
        Preparing,
        /**
         * After we have started, but not yet received data enough to play
         */
        Buffering,
        /**
         * After pause() return successfully
         */
        Pausing,
        /**
         * After play() return successfully
         */
        Playing,
        /**
         * Once the current playback position has reached the end of the stream
         */
        Finished
    }

    // setRenderersEnabled() compares these values with each renderer's getTrackType(), so they
    // only select renderers that report the same numbers; trackTypeToString() names them for logs.
    public static final int VIDEO_RENDERER = 0;
    public static final int AUDIO_RENDERER = 1;
    public static final int TEXT_RENDERER = 2;
    public static final int METADATA_RENDERER = 3;
    public static final int DTS_RENDERER = 4;

    // Source retention means the annotation is dropped at compile time and checks nothing by
    // itself; it only marks int parameters that expect one of the constants above.
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackType {}

    private static final String TAG = "PlayerController";

    // Period of the content position poll in maybeReportContentPosition() and of AdHelper's ad
    // position poll, each of which reposts itself.
    private static final long PLAYBACK_POSITION_POLLING_INTERVAL_MS = 1000;
    // Delay between live catch-up checks; onTimelineChanged() posts the first one, and each run of
    // maybeDoLiveCatchup() posts the next.
    private static final long CATCHUP_POLLING_DELAY_MS = 500;

    // One listener instance, so release() can detach the same object that onRenderers() handed to
    // the player.
    private final ExoPlayerEventListener exoPlayerEventListener = new ExoPlayerEventListener();
    private final Context context;
    // Shared hub for every listener kind, built on mainHandler in the constructor and emptied
    // after destroy() or movePlayerListeners().
    protected final PlayerListeners playerListeners;
    private final Handler mainHandler;
    // Only maybeChangePlayerState() writes this, and it applies the transition table; starting at
    // Idle means the first accepted change must be to Preparing.
    private State playerState = State.Idle;
    /**
     * Indicates if we need to suppress the {@link State#Finished} notification once we've reached the end of the stream.
     */
    private boolean waitingForContentFinished;
    /**
     * Indicates if a seek to end has been requested, if so we don't want to send another one
     */
    private boolean seekToEndRequested;
    // Set by setPosition() and reset on every accepted state change except one into Buffering, and
    // also by release().
    private boolean seeking;

    // Set in onRenderers() and cleared in release(); a null value means no prepared session, and
    // the track and quality setters return early in that case.
    private AtomicReference<ExtendedTrackSelector> trackSelector = new AtomicReference<>();
    // Renderers of the current session, in the order they were given to the player, so an index in
    // this list is the renderer index passed to setDisabledRendererIndices().
    private List<qo> renderers = new ArrayList<>();
    // Replaced on each non-ad track selection by migrateFromPlayerModel() and on release().
    // Sideloaded subtitles are added before the player exists, so createContentMediaSource() can
    // read them from here.
    private PlayerModel playerModel = new PlayerModel();

    // Source handed to the player in onRenderers(); getLiveEdgeUs() also queries it, and release()
    // clears it.
    protected ye mediaSource;

    /**
     * Determines if playback should start asap or not
     */
    private Boolean playWhenReady;

    private IPlayerView playerView;
    // Null until a caller supplies a factory or getDataSourceFactory() creates the default one;
    // destroy() clears it.
    private AtomicReference<DataSourceFactory> dataSourceFactory = new AtomicReference<>();
    // Filled by maybeCreateAdsMediaSource() from the first ad provider that returns a loader;
    // while it is set, setPlayerView() and AdHelper handle the ad view and ad state.
    private AtomicReference<AdLoader> adLoader = new AtomicReference<>();
    // Managed by setupDashCallback(), which keeps at most one such listener registered.
    private AtomicReference<DashCallbackListener> dashCallbackListener = new AtomicReference<>();
    // Proxy over the enabled analytics components, created in open() only while this is null and
    // stopped and cleared in release().
    private AtomicReference<AnalyticsSession> analyticsSession = new AtomicReference<>();
    private AnalyticsMetaData analyticsMetaData;
    // Created lazily by getLoadControl() from the buffer configuration and dropped in release(),
    // so the next session starts from the latest buffer settings.
    private final AtomicReference<BranovexLoadControl> loadControl = new AtomicReference<>();
    // getAbrConfiguration() fills this with a default when it is null.
    private final AtomicReference<AbrConfiguration> abrConfiguration = new AtomicReference<>();
    private AtomicReference<px> player = new AtomicReference<>();
    // Once true, a missing selected track is saved as -1 by getPlayerConfig() instead of keeping
    // the config's index; open() resets it.
    private boolean firstTrackSelectionCompleted;
    // Pairs the analytics seekStart() in setPosition() with seekEnd() on the next Playing or
    // Pausing state.
    private boolean analyticsSeekRequested;
    // Read when Finished is reached; open(Bundle) resets it from the bundle, defaulting to false.
    private boolean loopingEnabled;

    /**
     * We have to keep an original copy of the player configuration in order be able to re-initialize in case of fatal
     * errors.
     */
    protected AtomicReference<PlayerConfig> originalPlayerConfig = new AtomicReference<>();
    // DRM managers of the current session; onPlayerError() searches them for a direct DRM error,
    // fetchLicenses() and removeLicense() drive them, and release() closes and clears them.
    protected final List<DrmLicenseManager> drmLicenseManagers = new ArrayList<>();
    // Passed with the DRM configuration to SelectorUtils.isHdPlaybackEnabled() when the selector
    // is set up.
    private int hdContentFilter = PlayerSDK.PLAYBACK_HD_CONTENT;
    private float volume = 1;
    private int secondaryDisplay = PlayerSDK.SECONDARY_DISPLAY;
    // Session saved when a secondary display is refused, so onDisplayInfoChanged() can reopen it
    // once an allowed display is reported; null when nothing is pending.
    private Bundle secondaryDisplayPlayerConfig;
    // Last surface passed to setSurface() while a player existed; release() turns it into
    // pendingSurface when the config asks to preserve the view surface.
    private Surface surface;
    // True from construction and after release(); onRenderers() checks it so renderer setup that
    // finishes after a release() is dropped.
    private boolean released = true;
    // 0 starts analytics when preparing or when a seek happens while player.b() is true; 1, set by
    // a seek while player.b() is false, defers the start to the next play().
    private int analyticsSessionType = 0;
    private final List<PlayerControllerPlugin.Component> playerControllerComponents = new ArrayList<>();
    // Copy-on-write lists, so adding or removing modifiers never disturbs an iteration already
    // running over them.
    private final List<RequestModifier> requestModifiers = new CopyOnWriteArrayList<>();
    private final List<ResponseModifier> responseModifiers = new CopyOnWriteArrayList<>();
    // Speed recorded by setPlaybackSpeed(); maybeDoLiveCatchup() only speeds up while this is 1,
    // so catch-up is suspended while a trickplay speed is in effect.
    private float playbackSpeed = 1.0f;
    // Speed applied by live catch-up alone; 1 means no catch-up speedup is active.
    private float catchupSpeed = 1.0f;
    // -1 means unknown; maybeChangePeriod() compares against it so period events fire only when
    // the index moves.
    private int currentPeriodIndex = -1;
    // Surface waiting for the next player; the end of onRenderers() hands it over and clears it.
    private Surface pendingSurface;
    private Point videoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;
    // Final instances updated through apply() rather than replaced, so getBufferConfiguration()
    // and getLiveConfiguration() always return the same objects.
    private final BufferConfiguration bufferConfiguration = new BufferConfiguration();
    private final LiveConfiguration liveConfiguration = new LiveConfiguration();
    private NetworkConfiguration networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
    // Created lazily by getMediaCodecSelector() and dropped in destroy(); setVideoCodec() only
    // configures it when it is a DefaultMediaCodecSelector.
    private DefaultMediaCodecSelector mediaCodecSelector;
    private PeriodAdListener periodAdListener;
    // Toggled by setBackgrounded(), which ignores calls that do not change it.
    private boolean backgrounded;
    // Whether a trick mode delegate should be active; updateTrickplayMode() combines it with the
    // configuration's speedupMode.
    private boolean trickplayMode;
    private TrickplayConfiguration trickplayConfiguration = new TrickplayConfiguration();
    private DisplayHelper.MediaRouterCallback mediaRouterCallback;
    private SourceSelector sourceSelector;
    // Mirror the selector's latest non-ad selection and the user's overrides; getPlayerConfig()
    // reads them back to rebuild the config.
    private AudioTrack selectedAudioTrack;
    private SubtitleTrack selectedSubtitleTrack;
    private VideoTrack selectedVideoTrack;
    // Normal-speed tracks saved before a trickplay change; while set, getPlayerConfig() saves
    // these instead of the trick mode choices.
    private AudioTrack selectedAudioTrackBeforeSpeedChange;
    private VideoTrack selectedVideoTrackBeforeSpeedChange;
    // Target of play(), pause() and seeks; updateTrickplayMode() replaces it with detach() and
    // attach() around the swap.
    private ControllerAPIDelegate apiDelegate;
    private boolean disableAnalytics;
    // Built once in the constructor and given to each new player; release() only clears its
    // delegate.
    private final BandwidthMeterWrapper bandwidthMeterWrapper;
    // Chosen from the text renderers in onRenderers() and cleared in release(); it receives every
    // SubtitlesStyle set while it exists.
    private SubtitlesStyleObserver subtitlesStyleObserver;
    // The modifier built from the current config; setUpRequestModifier() swaps it on each open().
    private BaseRequestModifier baseRequestModifier;
    // Views keyed by component id; every change notifies the VisualComponents.
    private SparseArray<View> componentViews;
    private AdViewProviderImpl adViewProvider;
    // Keeps onTimelineChanged() from starting a second catch-up chain while one is posted;
    // release() clears it.
    private boolean catchupActionPosted = false;

    // Content position poll; maybeReportContentPosition() reposts it only while the state is
    // Playing.
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            maybeReportContentPosition(getPlayerState());
        }
    };

    // Live catch-up poll; release() removes it for live streams with catch-up configured.
    private final Runnable catchupLiveEdgeAction = new Runnable() {
        @Override
        public void run() {
            maybeDoLiveCatchup();
        }
    };

    // Kept even without an observer, so onRenderers() can replay it to the observer it finds.
    private SubtitlesStyle subtitlesStyle;

    // Normal-speed behaviour: play() and pause() hand playWhenReady straight to the player, seeks
    // go to the player in milliseconds, and applying a trickplay configuration returns speed to 1.
    final class DefaultAPI implements ControllerAPIDelegate {

        @Override
        public void pause() {
            // Stored before the null check so a pause issued before the player exists still counts
            // when onRenderers() consults isPlayWhenReady().
            playWhenReady = false;
            // An explicit pause ends any wait for content after an ad, so the next player state is
            // reported again.
            waitingForContentFinished = false;

            px exoPlayer = player.get();

            if (exoPlayer == null) {
                return;
            }

            Log.i(TAG, "Pause");
            exoPlayer.a(playWhenReady);
        }

        @Override
        public void play() {
            playWhenReady = true;
            waitingForContentFinished = false;
            // A seek done while player.b() was false deferred the analytics start (type 1); play()
            // performs it now and returns to type 0.
            if (analyticsSessionType == 1) {
                analyticsSessionType = 0;
                maybeStartAnalyticsSessions();
            }

            px exoPlayer = player.get();

            if (exoPlayer == null) {
                return;
            }

            Log.i(TAG, "Play");
            exoPlayer.a(playWhenReady);
        }

        @Override
        public void applyTrickPlayConfig(TrickplayConfiguration trickplayConfiguration) {
            px exoPlayer = player.get();

            if (null != exoPlayer) {
                // Hands ql(1.0F, 1.0F) to the player, the same call the catch-up code uses to end
                // a speedup, and then records speed 1.
                exoPlayer.a(new ql(1.0F, 1.0F));
            }

            setPlaybackSpeed(1.0F);
        }

        @Override
        public void attach(PlayerController controller) {
            // Coming back from a trick mode, this restores both the video track and the audio
            // renderers saved before the speed change.
            restoreTracksBeforeSpeedChange(true, true);
        }

        @Override
        public void detach(PlayerController controller) {
            // Records the current tracks before a trick mode takes over, so they can be restored
            // when normal mode returns.
            selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
            selectedVideoTrackBeforeSpeedChange = selectedVideoTrack;
        }

        @Override
        public void setPosition(long millis) {
            px exoPlayer = player.get();

            if (exoPlayer != null) {
                // The value is in microseconds (see setPosition(long)); dividing by 1000 gives the
                // milliseconds handed to the player, e.g. 5_000_000 becomes 5000.
                exoPlayer.a(millis / 1000);
            }
        }
    }

    // Shared base of SeekMode and DecoderMode: on each configuration it may switch to a trick mode
    // video track or switch back, and it can disable or re-enable audio renderers.
    abstract class TrickplayMode implements ControllerAPIDelegate {

        protected final DefaultAPI defaultAPI;
        /**
         * Inherited from the delegate being replaced, so moving between SeekMode and DecoderMode
         * does not switch to the trick mode track a second time.
         */
        protected boolean usingTrickPlayTrack;

        TrickplayMode(ControllerAPIDelegate controllerAPIDelegate) {
            this.usingTrickPlayTrack = controllerAPIDelegate instanceof TrickplayMode &&  ((TrickplayMode) controllerAPIDelegate).usingTrickPlayTrack;
            // Plain behaviour the trick modes fall back on when they really pause, play or seek
            // the player.
            this.defaultAPI = new DefaultAPI();
        }

        @Override
        public void applyTrickPlayConfig(TrickplayConfiguration trickplayConfiguration) {
            if (null != selectedVideoTrack) {
                // Track switching is on when either the configuration or the SDK-wide flag asks
                // for it.
                boolean trackSwitchForSpeedupEnabled = trickplayConfiguration.preferTrickPlayTracks || PlayerSDK.ENABLE_TRICK_MODE_TRACK_SWITCH;

                if (!usingTrickPlayTrack && trackSwitchForSpeedupEnabled) {
                    boolean abr = false;
                    VideoTrack videoTrack = null;
                    VideoTrackQuality newQuality = null;

                    // An explicit trickplayTrack quality wins: the first video track that contains
                    // it is selected with that quality as a manual choice, so abr stays false.
                    if (trickplayConfiguration.trickplayTrack != null) {
                        for (int i = 0; i < playerModel.getVideoTracks().size(); i++) {
                            VideoTrack vt = playerModel.getVideoTracks().get(i);
                            if (vt.getQualities().contains(trickplayConfiguration.trickplayTrack)) {
                                videoTrack = vt;
                                newQuality = trickplayConfiguration.trickplayTrack;
                                Log.i(TAG, "Setting manual quality selection for trick mode track: " +
                                        newQuality.toString());
                                break;
                            }
                        }
                    }

                    // Without an explicit quality, the trick mode track linked to the current
                    // track's original group is used, with ABR starting from a chosen quality.
                    if (videoTrack == null) {
                        abr = true;
                        videoTrack = findTrickModeVideoTrack(selectedVideoTrack.getOriginalGroupIndex());

                        if (videoTrack != null) {
                            // Default to the last quality of the trick mode track
                            newQuality = videoTrack.getQualities().get(videoTrack.getQualities().size() - 1);

                            // The first quality at or below maxTrackBitrate is picked, so the
                            // result follows list order; e.g. bitrates [3M, 1M, 500k] with a 1.2M
                            // cap pick 1M, and if none qualifies the last quality stays.
                            for (VideoTrackQuality q : videoTrack.getQualities()) {
                                if (q.getBitrate() <= trickplayConfiguration.maxTrackBitrate) {
                                    Log.i(TAG, "Setting initial quality selection with ABR for trick mode track: " +
                                            q.toString());
                                    newQuality = q;
                                    break;
                                }
                            }
                        }
                    }

                    if (videoTrack != null && newQuality != null) {
                        // Saved so restoreTracksBeforeSpeedChange() can bring the normal track
                        // back later.
                        selectedVideoTrackBeforeSpeedChange = selectedVideoTrack;
                        setVideoTrack(videoTrack, newQuality, abr);
                        usingTrickPlayTrack = true;
                    } else {
                        Log.i(TAG, "No Trickplay tracks found, keeping same track.");
                    }
                } else if (usingTrickPlayTrack && !trackSwitchForSpeedupEnabled) {
                    // Switching was turned off while a trick mode track is in use, so only the
                    // video track is restored; audio is left to the subclasses.
                    restoreTracksBeforeSpeedChange(true, false);
                    usingTrickPlayTrack = false;
                }
            }
        }

        /**
         * Applies to every renderer of the audio type through setRenderersEnabled(); without a
         * selector nothing happens.
         */
        protected void setAudioEnabled(boolean enabled) {
            ExtendedTrackSelector trackSelector = PlayerController.this.trackSelector.get();

            if (null != trackSelector) {
                setRenderersEnabled(trackSelector, renderers, AUDIO_RENDERER, enabled);
            }
        }
    }

    // Fast playback emulated with repeated seeks while the player stays paused. Each change into
    // Pausing posts seekRunnable, which moves playerPositionMs ahead by elapsed real time times
    // seekSpeed and seeks there. The chain continues for as long as each seek leads to another
    // change into Pausing. play() and pause() here only start or stop the stepping.
    final class SeekMode extends TrickplayMode {
        /**
         * Bound to the looper of the thread that creates the mode; seekRunnable runs there.
         */
        private final Handler handler = new Handler();
        /**
         * Whether playback should resume on detach(); also gates whether the stepping loop may
         * start.
         */
        private boolean resumePlayback;
        private StateChangedListener stateChangedListener;
        private long lastTimeNs;
        private float seekSpeed;
        /**
         * Position the stepping loop has reached, in milliseconds.
         */
        private long playerPositionMs;

        SeekMode(ControllerAPIDelegate controllerAPIDelegate) {
            super(controllerAPIDelegate);
        }

        @Override
        public void applyTrickPlayConfig(TrickplayConfiguration trickplayConfiguration) {
            maybeAddListener();
            super.applyTrickPlayConfig(trickplayConfiguration);

            //Disable audio
            if (null != selectedAudioTrack) {
                selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
                setAudioEnabled(false);
            }

            // seekSpeed scales each step in seekRunnable; recording it as the playback speed also
            // stops maybeDoLiveCatchup() from speeding up during stepping.
            seekSpeed = trickplayConfiguration.speed;
            setPlaybackSpeed(seekSpeed);
        }

        @Override
        public void attach(PlayerController controller) {
            // The player is paused while stepping, so the earlier running or requested state is
            // kept to restart it on detach().
            resumePlayback = PlayerController.this.getPlayerState() == State.Playing || isPlayWhenReady();
            defaultAPI.pause();
            maybeAddListener();
        }

        @Override
        public void detach(PlayerController controller) {
            maybeRemoveListener();

            // Playback resumes only if it was running or requested when the mode started, or
            // play() was called since.
            if (resumePlayback) {
                defaultAPI.play();
                resumePlayback = false;
            }
        }

        @Override
        public void pause() {
            // Here pause() and play() only stop or start stepping and decide whether detach()
            // resumes playback; the player stays paused either way.
            resumePlayback = false;
            maybeRemoveListener();
        }

        @Override
        public void play() {
            resumePlayback = true;
            maybeAddListener();
        }

        @Override
        public void setPosition(long millis) {
            px exoPlayer = player.get();

            if (exoPlayer != null) {
                // Same microsecond input as DefaultAPI; storing the converted target lets stepping
                // continue from there.
                playerPositionMs = millis / 1000;
                exoPlayer.a(playerPositionMs);
                // Resetting the reference time keeps the time before the seek out of the next
                // step.
                lastTimeNs = System.nanoTime();
            }
        }

        private void maybeAddListener() {
            px exoPlayer = player.get();

            // Starts only once, only when playback should run, and only with a player.
            if (resumePlayback && stateChangedListener == null && exoPlayer != null) {
                stateChangedListener = new StateChangedListener();
                PlayerController.this.addPlayerListener(stateChangedListener);
                // Start stepping from the current playback position
                playerPositionMs = exoPlayer.c_3();
                lastTimeNs = System.nanoTime();
                // Hands the player a position 1 ms before the current one, through the same call
                // setPosition() uses, so the stepping loop gets its first state change.
                exoPlayer.a(playerPositionMs - 1);
            }
        }

        private void maybeRemoveListener() {
            // A pending step is cancelled before the listener goes, so no step runs after stepping
            // stops.
            handler.removeCallbacks(seekRunnable);

            if (stateChangedListener != null) {
                PlayerController.this.removePlayerListener(stateChangedListener);
                stateChangedListener = null;
            }
        }

        /**
         * Runs only while the controller state is Pausing; e.g. 250 ms of real time at seekSpeed 8
         * moves playerPositionMs ahead by 2000 ms.
         */
        private final Runnable seekRunnable = new Runnable() {
            @Override
            public void run() {
                px exoPlayer = PlayerController.this.player.get();

                if (exoPlayer != null && PlayerController.this.getPlayerState() == State.Pausing) {
                    // Advance the position by the elapsed real time scaled by the seek speed
                    long nowNs = System.nanoTime();
                    long deltaNs = nowNs - SeekMode.this.lastTimeNs;
                    SeekMode.this.lastTimeNs = nowNs;
                    long deltaMs = (long) (TimeUtils.ns2ms(deltaNs) * seekSpeed);
                    SeekMode.this.playerPositionMs += deltaMs;
                    exoPlayer.a(SeekMode.this.playerPositionMs);
                }
            }
        };

        /**
         * Posts one step on each change into Pausing; registered and removed by maybeAddListener()
         * and maybeRemoveListener().
         */
        final class StateChangedListener extends AbstractPlayerListener {

            private StateChangedListener() {
            }

            @Override
            public void onStateChanged(State newState) {
                px exoPlayer = PlayerController.this.player.get();

                if (newState == State.Pausing && exoPlayer != null) {
                    handler.post(seekRunnable);
                }
            }
        }
    }

    // Fast playback by changing the player's speed parameter; play(), pause() and seeks behave as
    // in DefaultAPI.
    final class DecoderMode extends TrickplayMode {
        /**
         * Last speed applied here; starts at 0, so the first valid speed is always applied.
         */
        private float appliedSpeed = 0;

        DecoderMode(ControllerAPIDelegate controllerAPIDelegate) {
            super(controllerAPIDelegate);
        }

        @Override
        public void applyTrickPlayConfig(TrickplayConfiguration trickplayConfiguration) {
            super.applyTrickPlayConfig(trickplayConfiguration);

            float speed = trickplayConfiguration.speed;

            // Zero and negative speeds leave the player speed and the audio untouched.
            if (speed <= 0) {
                Log.w(TAG, "Cannot set a speed to " + speed);
                return;
            }

            // Reapplying the same speed returns here, so repeated updateTrickplayMode() calls do
            // not resend parameters.
            if (speed == appliedSpeed) {
                return;
            }

            px exoPlayer = player.get();
            ExtendedTrackSelector trackSelector = PlayerController.this.trackSelector.get();

            if (exoPlayer != null && trackSelector != null) {
                // keepAudioEnabled decides the audio renderers: when false they are disabled and
                // the track is saved; when true they are re-enabled only if an earlier call
                // disabled them.
                if (!trickplayConfiguration.keepAudioEnabled) {
                    if (null != selectedAudioTrack) {
                        selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
                        setAudioEnabled(false);
                    }
                }
                else if (null != selectedAudioTrackBeforeSpeedChange) {
                    // Clearing the saved track first keeps restoreTracksBeforeSpeedChange() from
                    // re-enabling audio a second time.
                    selectedAudioTrackBeforeSpeedChange = null;
                    setAudioEnabled(true);
                }

                Log.d(TAG, "Playback-Speed set to " + speed);
                exoPlayer.a(new ql(speed, 1.0F));

                // On API level 23 the player is also handed its g() value (the one getPosition()
                // scales) plus 1, through the seek call; the content-finished wait is cleared
                // first so the state change that follows is reported.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    waitingForContentFinished = false;
                    exoPlayer.a(exoPlayer.g() + 1);
                }

                // Recording the speed keeps live catch-up from adding its own speedup on top.
                PlayerController.this.setPlaybackSpeed(speed);
                appliedSpeed = speed;
            }
        }

        /**
         * Nothing to set up or tear down: all speed work happens in applyTrickPlayConfig().
         */
        @Override
        public void attach(PlayerController controller) {

        }

        @Override
        public void detach(PlayerController controller) {

        }

        @Override
        public void pause() {
            defaultAPI.pause();
        }

        @Override
        public void play() {
            defaultAPI.play();
        }

        @Override
        public void setPosition(long millis) {
            defaultAPI.setPosition(millis);
        }
    }

    // Contract between the public transport calls and the active mode. When updateTrickplayMode()
    // swaps delegates it calls detach() on the old one, then attach() on the new one, and always
    // ends with applyTrickPlayConfig().
    interface ControllerAPIDelegate {
        void play();

        void pause();

        void applyTrickPlayConfig(TrickplayConfiguration trickplayConfiguration);

        void attach(PlayerController controller);

        void detach(PlayerController controller);

        void setPosition(long millis);
    }

    // Keeps the application context rather than the given one, so the controller does not hold on
    // to an Activity.
    public PlayerController(Context context) {
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.playerListeners = new PlayerListeners(mainHandler);
        this.trackSelector = new AtomicReference<>();
        this.renderers = new ArrayList<>();
        this.playerModel = new PlayerModel();
        this.dataSourceFactory = new AtomicReference<>();
        this.adLoader = new AtomicReference<>();
        this.dashCallbackListener = new AtomicReference<>();
        this.analyticsSession = new AtomicReference<>();
        this.player = new AtomicReference<>();
        this.originalPlayerConfig = new AtomicReference<>();
        this.secondaryDisplay = PlayerSDK.SECONDARY_DISPLAY;
        this.released = true;
        this.adInterfaceImpl = new AdInterfaceImpl();
        this.adHelper = new AdHelper();
        this.adClientInterfaceImpl = new AdClientInterfaceImpl();
        this.componentViews = new SparseArray<>();
        // Starts in normal mode without attach(); attach() and detach() only run when
        // updateTrickplayMode() swaps delegates.
        this.apiDelegate = new DefaultAPI();

        // Init the plugin controller components
        List<PlayerControllerPlugin> playerControllerPlugins = PlayerSDK.getPlayerControllerPlugins();

        // One component per registered plugin: null results are skipped and exceptions only
        // logged, so one failing plugin does not stop construction.
        for (PlayerControllerPlugin playerControllerPlugin : playerControllerPlugins) {
            try {
                PlayerControllerPlugin.Component component = playerControllerPlugin.create(this);

                // The component may be null, only add if it exists
                if (component == null) {
                    Log.i(TAG, "Component is null: " + playerControllerPlugin.getClass().getSimpleName());
                }
                else {
                    playerControllerComponents.add(component);
                }
            }
            catch (Exception e) {
                Log.e(TAG, "Error while creating player controller component for " + playerControllerPlugin.getClass() + ": " + e.getMessage(), e);
            }
        }

        this.bandwidthMeterWrapper = new BandwidthMeterWrapper(mainHandler);
    }

    // A null codec counts as supported, so only codec strings listed in
    // Codecs.UNSUPPORTED_AUDIO_CODECS are rejected.
    public static boolean isSupportedAudioCodec(String codec) {
        return codec == null || !Codecs.UNSUPPORTED_AUDIO_CODECS.contains(codec);
    }

    public static String trackTypeToString(int trackType) {
        switch (trackType) {
            case VIDEO_RENDERER:
                return "Video-Track";
            case AUDIO_RENDERER:
                return "Audio-Track";
            case TEXT_RENDERER:
                return "Text-Track";
            case METADATA_RENDERER:
                return "Metadata-Track";
            case DTS_RENDERER:
                return "DTS-Track";
            default:
                // Unknown values keep their number in the name, e.g. 7 gives "Unknown-Track-7".
                return "Unknown-Track-" + trackType;
        }
    }

    public AdClientInterface getAdClientInterface() {
        return adClientInterfaceImpl;
    }

    // Ignored without a session or while an ad plays; null clears the manual selection format.
    public void setVideoQuality(VideoTrackQuality quality) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();

        if (trackSelector == null || adInterfaceImpl.isPlaying()) {
            return;
        }

        // The new ABR configuration is stored before the selector refreshes, so the refresh
        // already sees it; the selector also gets the current model first.
        setAbrConfiguration(getAbrConfiguration().update().manualSelection(quality == null ? null : quality.getFormat()).get());
        trackSelector.setOldModel(playerModel);
        trackSelector.refresh();
    }

    // Returns -2 only when the stored manual format matches a quality of the current video track,
    // otherwise -1; e.g. a manual format left over from another track gives -1.
    // maybeUpdateFallbackPlayerConfig() uses -2 to carry the manual choice into a restart.
    public int getVideoQualityMode() {
        qc manual = getAbrConfiguration().manualSelection;

        if (null != manual) {
            for (VideoTrackQuality vtq : getVideoQualities()) {
                if (VideoTrackSelection.matches(manual, vtq.getFormat())) {
                    return -2;
                }
            }
        }

        return -1;
    }

    // A liveEdgeLatencyMs of -1 means no configured latency.
    boolean isLiveEdgeLatencySet() {
        return getLiveConfiguration() != null &&
                getLiveConfiguration().liveEdgeLatencyMs != -1;
    }

    // Precedence: the configured latency, then manifest.f when the manifest is a zw and f is not
    // C.TIME_UNSET, otherwise 30000.
    public int getLiveEdgeLatency() {
        if (isLiveEdgeLatencySet()) {
            return getLiveConfiguration().liveEdgeLatencyMs;
        }

        int liveEdgeLatency = 30000;
        px exoPlayer = player.get();

        if (exoPlayer != null && exoPlayer.a_8() instanceof zw) {
            zw manifest = (zw) exoPlayer.a_8();
            long manifestLiveEdgeLatency = manifest.f;

            if (manifestLiveEdgeLatency != C.TIME_UNSET) {
                liveEdgeLatency = (int) manifestLiveEdgeLatency;
            }
        }

        return liveEdgeLatency;
    }

    // All listener kinds share the PlayerListeners hub, which is emptied after destroy() and
    // handed over by movePlayerListeners().
    public void addPlayerListener(PlayerListener playerListener) {
        playerListeners.addListener(playerListener);
    }

    public void removePlayerListener(PlayerListener playerListener) {
        playerListeners.removeListener(playerListener);
    }

    public void addFormatChangeListener(FormatChangeListener metadataListener) {
        playerListeners.addListener(metadataListener);
    }

    public void removeFormatChangeListener(FormatChangeListener metadataListener) {
        playerListeners.removeListener(metadataListener);
    }

    public void addDrmEventListener(DrmEventListener drmListener) {
        playerListeners.addListener(drmListener);
    }

    public void removeDrmEventListener(DrmEventListener drmListener) {
        playerListeners.removeListener(drmListener);
    }

    public void addTimelineListener(TimelineListener timelineListener) {
        playerListeners.addListener(timelineListener);
    }

    public void removeTimelineListener(TimelineListener timelineListener) {
        playerListeners.removeListener(timelineListener);
    }

    public void addMetadataListener(MetadataListener metadataListener) {
        playerListeners.addListener(metadataListener);
    }

    public void removeMetadataListener(MetadataListener metadataListener) {
        playerListeners.removeListener(metadataListener);
    }

    public void addPlayerControllerListener(PlayerControllerListener playerControllerListener) {
        playerListeners.addListener(playerControllerListener);
    }

    public void removePlayerControllerListener(PlayerControllerListener playerControllerListener) {
        playerListeners.removeListener(playerControllerListener);
    }

    // getModifierDataSourceFactory() passes this list itself, not a copy, to each
    // ModifierDataSourceFactory.
    public void addRequestModifier(RequestModifier requestModifier) {
        requestModifiers.add(requestModifier);
    }

    public void removeRequestModifier(RequestModifier requestModifier) {
        requestModifiers.remove(requestModifier);
    }

    // Read-only view of the live list, so later changes show through it.
    public List<RequestModifier> getRequestModifiers() {
        return Collections.unmodifiableList(requestModifiers);
    }

    public void addResponseModifier(ResponseModifier responseModifier) {
        responseModifiers.add(responseModifier);
    }

    public void removeResponseModifier(ResponseModifier responseModifier) {
        responseModifiers.remove(responseModifier);
    }

    public List<ResponseModifier> getResponseModifiers() {
        return Collections.unmodifiableList(responseModifiers);
    }

    public void addStreamingEventListener(StreamingEventListener streamingEventListener) {
        playerListeners.addListener(streamingEventListener);
    }

    public void removeStreamingEventListener(StreamingEventListener streamingEventListener) {
        playerListeners.removeListener(streamingEventListener);
    }

    public void addVideoRendererListener(VideoRendererListener videoRendererListener) {
        playerListeners.addListener(videoRendererListener);
    }

    public void removeVideoRendererListener(VideoRendererListener videoRendererListener) {
        playerListeners.removeListener(videoRendererListener);
    }

    public void addTrackSelectionListener(TrackSelectionListener trackSelectionListener) {
        playerListeners.addListener(trackSelectionListener);
    }

    public void removeTrackSelectionListener(TrackSelectionListener trackSelectionListener) {
        playerListeners.removeListener(trackSelectionListener);
    }

    // Only with an ad loader: a new view gets the ad frame on its root if the frame has no parent
    // yet, and clearing the view removes the frame from the previous one.
    public void setPlayerView(IPlayerView playerView) {
        if (adLoader.get() != null) {
            // Add ad provider
            FrameLayout adFrame = adHelper.getAdViewProvider().frameLayout;
            // We have to care about adding/removing here as the player
            // controller doesn't know what you have done before this
            if (playerView != null) {
                if (adFrame.getParent() == null) {
                    playerView.getRootView().addView(adFrame);
                }
            } else if (this.playerView != null) {
                this.playerView.getRootView().removeView(adFrame);
            }
        }

        this.playerView = playerView;
    }

    public IPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * If non null the user passed a custom data source factory we need to use in order to create
     * any media source.
     *
     * @param dataSourceFactory an optional data source factory or null.
     */
    public void setDataSourceFactory(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory.set(dataSourceFactory);
    }

    // Requires a non-empty INTENT_URL. Components see the raw bundle before it is parsed.
    public void open(Bundle bundle) {
        if (bundle == null || bundle.getString("INTENT_URL", "").isEmpty()) {
            throw new IllegalArgumentException("Bundle is null or no content url has been provided");
        }

        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof AnalyticsSession && disableAnalytics) {
                continue;
            }

            try {
                component.onOpenBundle(this, bundle);
            } catch (Exception e) {
                Log.e(TAG, "Error while delegating open bundle to player controller component for "
                        + component.getClass() + ": " + e.getMessage(), e);
            }
        }

        PlayerConfig playerConfig = new PlayerConfig.Builder(bundle).get();
        // Missing keys keep the current display and HD settings, while a missing looping key turns
        // looping off.
        setSecondaryDisplay(bundle.getInt("INTENT_SECONDARY_DISPLAY", getSecondaryDisplay()));
        setHdPlaybackEnabled(bundle.getInt("INTENT_HD_CONTENT_FILTER", hdContentFilter));
        setLoopingEnabled(bundle.getBoolean("INTENT_ENABLE_LOOPING", false));
        open(playerConfig);
    }

    // Stores the config first, because preparePlayer() and several getters read it back. A player
    // that already exists is not replaced: preparePlayer() returns early in that case, so a second
    // open() only updates settings. The fallback restart calls release() before open() for that
    // reason.
    public void open(PlayerConfig playerConfig) {
        if (playerConfig == null || playerConfig.contentUrl.isEmpty()) {
            throw new IllegalArgumentException("Player Configuration is null or no content url has been provided");
        }

        originalPlayerConfig.set(playerConfig);
        // Each open starts in normal mode; setTrickplayConfiguration() below switches mode again
        // if the config enables trickplay.
        apiDelegate = new DefaultAPI();
        setUpRequestModifier(playerConfig);
        loadSideloadedSubtitles(playerConfig);
        waitingForContentFinished = false;
        setPlaybackSpeed(1.0F);
        catchupSpeed = 1.0F;
        volume = playerConfig.volume;
        firstTrackSelectionCompleted = false;

        // Crash reports carry the session's URL and, below, its DRM details.
        Crashlog.set("CL-Playback-URL", playerConfig.contentUrl);

        if (playerConfig.drmConfiguration != null) {
            Crashlog.set("CL-DRM-URL", playerConfig.drmConfiguration.url);
            Crashlog.set("CL-DRM-Offline-Id", playerConfig.drmConfiguration.offlineId);

            if (playerConfig.drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration drmTodayConfiguration = (DrmTodayConfiguration) playerConfig.drmConfiguration;
                Crashlog.set("CL-DRM-RequestID", drmTodayConfiguration.requestId);
                Crashlog.set("CL-DRM-AssetID", drmTodayConfiguration.assetId);
                Crashlog.set("CL-DRM-VariantID", drmTodayConfiguration.variantId);
                Crashlog.set("CL-DRM-Type", drmTodayConfiguration.drm.toString());
                Crashlog.set("CL-DRM-Audio-Type", drmTodayConfiguration.audioDrm.toString());
                Crashlog.set("CL-DRM-Device-Level", drmTodayConfiguration.getSecurityLevel().toString());
            }
        }

        AnalyticsMetaData metaData = playerConfig.analyticsMetaData;

        if (metaData != null) {
            setAnalyticsMetaData(metaData);
        }

        // Components get onOpenState(), and analytics sessions are collected, only while no
        // session exists; setAnalyticsSession() or a previous open() without release() skips this
        // whole block.
        if (analyticsSession.get() == null) {
            List<AnalyticsSession> sessions = new ArrayList<>();

            for (PlayerControllerPlugin.Component component : playerControllerComponents) {
                boolean isAnalytics = component instanceof AnalyticsSession;

                if (isAnalytics && !disableAnalytics) {
                    sessions.add((AnalyticsSession) component);
                }

                // Disabled analytics components are neither collected nor notified.
                if (isAnalytics && disableAnalytics) {
                    continue;
                }

                try {
                    component.onOpenState(this, playerConfig);
                } catch (Exception e) {
                    Log.e(TAG, "Error while delegating open state to player controller component for "
                            + component.getClass() + ": " + e.getMessage(), e);
                }
            }

            analyticsSeekRequested = false;

            if (!disableAnalytics) {
                // With analytics disabled the reference stays null, so this block runs again on
                // the next open().
                analyticsSession.set(new AnalyticsSessionProxy(sessions));
            }
        }

        // Trickplay, live, buffer and ABR settings are applied here, before preparePlayer(), so
        // the new session is built with them.
        analyticsSessionType = playerConfig.analyticsSessionType;
        videoSizeFilter = playerConfig.videoSizeFilter;
        setAbrConfiguration(playerConfig.abrConfiguration);
        setBufferConfiguration(playerConfig.bufferConfiguration);
        setLiveConfiguration(playerConfig.liveConfiguration);
        setNetworkConfiguration(playerConfig.networkConfiguration);
        trickplayMode = playerConfig.enableTrickplayMode;
        setTrickplayConfiguration(playerConfig.trickplayConfiguration);
        setupDashCallback(playerConfig);
        preparePlayer();
    }

    public void openState(Bundle bundle) {
        open(bundle);
    }

    // Adds subtitle entries from the config and subtitles saved with a download to the model
    // before the player is built, so createContentMediaSource() merges them. Other sideloaded
    // track types are not added here.
    private void loadSideloadedSubtitles(PlayerConfig playerConfig) {
        for (SideloadedTrack sideloadedTrack : playerConfig.sideloadedTracks) {
            if (sideloadedTrack.trackType == SideloadedTrack.Type.SUBTITLE) {
                addSubtitleTrack(sideloadedTrack.url, sideloadedTrack.mimeType, sideloadedTrack.language,
                        sideloadedTrack.label);
            }
        }

        List<Track> downloadedSideloadedTracks = DownloadInfo.load(playerConfig.contentUrl).getSideloadedTracks();

        if (downloadedSideloadedTracks != null) {
            for (Track track : downloadedSideloadedTracks) {
                if (track instanceof SubtitleTrack) {
                    addSubtitleTrack((SubtitleTrack) track);
                }
            }
        }
    }

    // Keeps at most one DashCallbackListener. It exists only when the config enables DASH event
    // callbacks and contentType is 0 (reported as "dash" by ViewLoader), and is removed otherwise;
    // release() also removes it.
    private void setupDashCallback(PlayerConfig playerConfig) {
        DashCallbackListener listener;

        if (playerConfig.enableDashEventCallback && playerConfig.contentType == 0) {
            if (dashCallbackListener.get() != null) {
                return;
            }

            listener = new DashCallbackListener();
            addMetadataListener(listener);
        } else {
            DashCallbackListener existing = dashCallbackListener.get();

            if (existing == null) {
                return;
            }

            removeMetadataListener(existing);
            listener = null;
        }

        dashCallbackListener.set(listener);
    }

    // Does nothing while a player exists. Otherwise it picks the first plugin that supports the
    // content and may start analytics, then continues in AsyncPlayerLoader; without a plugin it
    // reports a fatal error.
    @SuppressLint("WrongConstant")
    protected void preparePlayer() {
        if (player.get() != null) {
            return;
        }

        PlayerConfig playerConfig = originalPlayerConfig.get();
        if (playerConfig == null) {
            Log.w(TAG, "No playback state available, unable to prepare player!");
            return;
        }

        Log.d(TAG, "Initializing player backend for: " + playerConfig.contentUrl);
        Log.d(TAG, "" + getBufferConfiguration());
        Log.d(TAG, "" + getLiveConfiguration());

        PlayerPlugin playerPlugin = getPlayerPlugin(playerConfig);
        if (playerPlugin == null) {
            onPlayerException(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_PLAYBACK_ERROR, "No playback plugin is found", null));
        } else {
            // Cleared before the asynchronous step, so onRenderers() proceeds unless release()
            // runs in the meantime.
            released = false;
            if (analyticsSessionType == 0) {
                maybeStartAnalyticsSessions();
            }
            new AsyncPlayerLoader(playerPlugin).execute();
        }
    }

    // Background registration of a playback start. It begins on the change from Preparing to
    // Buffering, reads license data and sends device, content and DRM details as request headers.
    // On a 403, 404 or 412 response it posts an error and destroy() to the main thread, unless the
    // license payload sets ilv.
    final class ViewLoader extends Thread {
        private final String sessionId;
        private final String assetId;
        private final String userId;
        private final boolean live;
        private final int contentType;
        private final PlayerController controller;

        private final DrmConfiguration drmConfiguration;

        /**
         * All values are captured on the creating thread, so run() does not read controller state
         * except through getKeyStore() and the context.
         */
        private ViewLoader(PlayerController controller, PlayerConfig playerConfig) {
            DrmConfiguration drmConfiguration = playerConfig.drmConfiguration;
            String userId = "";
            String assetId = "";
            String sessionId = "";

            if (drmConfiguration != null && drmConfiguration instanceof DrmTodayConfiguration) {
                userId = ((DrmTodayConfiguration) drmConfiguration).userId;
                assetId = ((DrmTodayConfiguration) drmConfiguration).assetId;
                sessionId = ((DrmTodayConfiguration) drmConfiguration).sessionId;
            }

            this.sessionId = sessionId;
            // A non-empty userID from the config wins over the DRM configuration's userId.
            this.userId = (playerConfig.userID != null && playerConfig.userID.length() > 0)
                    ? playerConfig.userID : userId;
            this.assetId = assetId;
            // Decided once, from getDuration(): zero or a negative value counts as live, e.g. -1
            // before the duration is known.
            this.live = controller.getDuration() <= 0;
            this.contentType = playerConfig.contentType;
            this.controller = controller;
            this.drmConfiguration = drmConfiguration;
        }

        @SuppressWarnings("WeakerAccess")
        @Override
        public void run() {
            byte[] key;
            LicenseLoader licenseLoader = PlayerSDK.licenseLoader;

            // Without a license loader the error and destroy() are posted and no request is sent.
            if (licenseLoader == null) {
                this.postErrorAndDestroy(23,
                        "Unable to access License Loader (PlayerSDK.licenseLoader is null)");

                return;
            }

            try {
                key = licenseLoader.getLicenseData();
            } catch (Exception e) {
                key = new byte[0];

                Log.e(TAG, "Failed to load license data: " + e.getMessage(), e);

                this.postErrorAndDestroy(23,
                        "Failed to load license data: " + e.getMessage());
            }

            int responseCode = 0;
            String body = null;
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                ContentResolver cr = context.getContentResolver();

                if (cr == null) {
                    Log.w(TAG, "Skipping registration, no content resolver");
                    return;
                }

                // The TreeSet sorts and de-duplicates the ids, e.g. "B Two" and "a one" become
                // "a_one b_two".
                Set<String> tmpPlugins = new TreeSet<>();
                Collection<Plugin> plugins = PlayerSDK.getPlugins();
                for (Plugin plugin : plugins) {
                    if (plugin.getId() != null) {
                        tmpPlugins.add(plugin.getId().replaceAll(" ", "_")
                                .toLowerCase());
                    }
                }

                String pluginsString = StringUtils.join(tmpPlugins, " ");

                // Give the thread a traffic stats tag if it has none
                if (TrafficStats.getThreadStatsTag() < 0) {
                    long id = Thread.currentThread().getId();
                    // The thread id becomes the traffic tag only if it fits in an int.
                    if (id < Integer.MAX_VALUE) {
                        TrafficStats.setThreadStatsTag((int) id);
                    }
                }

                String serial = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

                URL url = new URL("https://downloads.vendor.example/r/register/");
                conn = (HttpURLConnection) url.openConnection();
                // Connect timeout 5 s, read timeout 20 s.
                conn.setConnectTimeout(5_000);
                conn.setReadTimeout(20_000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("CL-KEY", new String(key));
                conn.setRequestProperty("CL-SDK-VERSION", PlayerSDK.getVersion());
                conn.setRequestProperty("CL-USER-ID", this.userId);
                conn.setRequestProperty("CL-ASSET-ID", this.assetId);
                conn.setRequestProperty("CL-SESSION-ID", this.sessionId);
                conn.setRequestProperty("CL-PLAYBACK-TYPE", this.live ? "live" : "vod");
                conn.setRequestProperty("CL-CONTENT-TYPE", this.getContentType(contentType));
                conn.setRequestProperty("CL-DEVICE-ID", serial);
                conn.setRequestProperty("CL-DEVICE-BRAND", Build.MANUFACTURER);
                conn.setRequestProperty("CL-DEVICE-MODEL", Build.MODEL);
                conn.setRequestProperty("CL-OS-FAMILY", "Android");
                conn.setRequestProperty("CL-OS-VERSION",
                        Integer.toString(Build.VERSION.SDK_INT));
                conn.setRequestProperty("CL-PLUGINS", pluginsString);
                conn.setRequestProperty("CL-DRM", getDrmType(this.drmConfiguration));
                conn.setRequestProperty("CL-DRM-CDM", getCdmType(this.drmConfiguration));
                conn.setRequestProperty("CL-DRM-SEC-LEVEL", getDrmSecurityLevel(this.drmConfiguration));
                conn.setRequestProperty("CL-DRM-OFFLINE", getDrmOfflineFlag(this.drmConfiguration));

                conn.connect();
                responseCode = conn.getResponseCode();

                // Error responses are read from the error stream, so their body can go into the
                // 403 message.
                if (responseCode >= 400) {
                    is = conn.getErrorStream();
                } else {
                    is = conn.getInputStream();
                }

                body = IOUtils.toString(is);
            } catch (FileNotFoundException ignore) {
                // A FileNotFoundException before any status code was read counts as 404.
                if (responseCode == 0) {
                    responseCode = 404;
                }
            } catch (Exception e) {
                // Any other failure only logs and ends the check; no error is posted.
                Log.w(TAG, "Error while registering view: " + e.getMessage(), e);
                return;
            } finally {

                if (is != null)
                    IOUtils.closeQuietly(is);

                if (conn != null) {
                    conn.disconnect();
                }
            }

            // A license payload with ilv set to true skips every response code check.
            if (!getIlv(key)) {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        // 403 puts the response body into the message; 404 replaces it with a
                        // fixed text; both use code 23.
                        String error = "Acme Player License invalid: " + body;

                        int errorCode = 23;

                        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            error = "Acme Player License invalid!";
                        }

                        this.postErrorAndDestroy(errorCode, error);

                        break;
                    // 412 uses code 29.
                    case 412:
                        this.postErrorAndDestroy(29,
                                "UserID is required for playback");

                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Splits the key as text into dot-separated parts and, when there are exactly three,
         * Base64-decodes the middle part as JSON and reads its boolean ilv. Any other shape, a
         * missing field or a parse error gives false.
         */
        private boolean getIlv(byte[] key) {
            boolean ilv = false;

            try {
                String[] jwtSplit = new String(key, Charset.forName("UTF-8")).split("\\.");

                if (jwtSplit.length == 3) {
                    byte[] payload = Base64.decode(jwtSplit[1], Base64.DEFAULT);

                    String jwtPayloadString = new String(payload, Charset.forName("UTF-8"));

                    JSONObject jsonPayload = new JSONObject(jwtPayloadString);

                    if (jsonPayload.has("ilv")) {
                        ilv = jsonPayload.getBoolean("ilv");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error reading ILV : " + e.getMessage());
            }

            return ilv;
        }

        /**
         * Listeners are called and destroy() runs on the main thread, not on this background
         * thread; the exception has severity 2 and the given code.
         */
        private void postErrorAndDestroy(final int errorCode, final String errorMessage) {
            controller.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    controller.playerListeners.fireError(
                            new BranovexPlayerException(2,
                                    errorCode, null, null, errorMessage));
                    controller.destroy();
                }
            });
        }

        /**
         * Unknown content types send an empty string.
         */
        private String getContentType(int contentType) {
            switch (contentType) {
                case 0:
                    return "dash";
                case 1:
                    return "hls";
                case 2:
                    return "ss";
                case 3:
                    return "mp4";
                default:
                    return "";
            }
        }

        /**
         * "true" only when an offline id is set and the key store has an entry for it.
         */
        private String getDrmOfflineFlag(DrmConfiguration drmConfiguration) {
            if (drmConfiguration == null) {
                return "false";
            }

            if (drmConfiguration.offlineId != null &&
                    PlayerController.getKeyStore() != null &&
                    PlayerController.getKeyStore().get(drmConfiguration.offlineId) != null) {
                return "true";
            } else {
                return "false";
            }
        }

        /**
         * Unmatched security levels send an empty string.
         */
        private String getDrmSecurityLevel(DrmConfiguration drmConfiguration) {
            if (drmConfiguration == null) {
                return "";
            }

            switch (drmConfiguration.getSecurityLevel()) {
                case ROOT_OF_TRUST:
                    return "L2";
                case SECURE_MEDIA_PATH:
                    return "L1";
                case SOFTWARE:
                    return "L3";
                default:
                    return "";
            }
        }

        /**
         * Picks the best entry of the configured DRM list through DrmUtils.selectBestDrm();
         * unmatched results send an empty string.
         */
        private String getCdmType(DrmConfiguration drmConfiguration) {
            if (drmConfiguration == null) {
                return "";
            }

            switch (DrmUtils.selectBestDrm(drmConfiguration.drm)) {
                case Widevine:
                    return "wv";
                case Playready:
                    return "pr";
                case Oma:
                    return "oma";
                default:
                    return "";
            }
        }

        /**
         * "drmtoday" for a DrmTodayConfiguration, "custom" for other configurations, "no" without
         * one.
         */
        private String getDrmType(DrmConfiguration drmConfiguration) {
            if (drmConfiguration != null) {
                return (drmConfiguration instanceof DrmTodayConfiguration) ? "drmtoday" : "custom";
            } else {
                return "no";
            }
        }

    }

    // The first plugin in PlayerSDK.getPlayerPlugins() order that supports the content type and
    // DRM wins; null makes preparePlayer() report an error.
    protected PlayerPlugin getPlayerPlugin(PlayerConfig config) {
        for (PlayerPlugin plugin : PlayerSDK.getPlayerPlugins()) {
            if (plugin.isFormatSupported(config.contentType, config.drmConfiguration)) {
                return plugin;
            }
        }

        return null;
    }

    public boolean isTrickplayMode() {
        return trickplayMode;
    }

    public void enableTrickplayMode(boolean trickplayMode) {
        this.trickplayMode = trickplayMode;
        updateTrickplayMode();
    }

    // A new delegate is built only when the needed type differs from the current one, so repeated
    // calls just reapply the configuration. An unknown speedupMode keeps the current delegate.
    private void updateTrickplayMode() {
        ControllerAPIDelegate mode = null;

        if (trickplayMode) {
            switch (trickplayConfiguration.speedupMode) {
                case SEEK:
                    if (!(apiDelegate instanceof SeekMode)) {
                        mode = new SeekMode(apiDelegate);
                    }
                    break;
                case DECODER:
                    if (!(apiDelegate instanceof DecoderMode)) {
                        mode = new DecoderMode(apiDelegate);
                    }
                    break;
                default:
                    break;
            }
        } else if (!(apiDelegate instanceof DefaultAPI)) {
            mode = new DefaultAPI();
        }

        // Swap order: the old delegate detaches before the new one attaches, so DefaultAPI can
        // save the tracks the trick mode will replace.
        if (null != mode) {
            apiDelegate.detach(PlayerController.this);
            apiDelegate = mode;
            apiDelegate.attach(PlayerController.this);
        }

        // Runs on every call, including after each track selection through
        // onTrackSelectionChanged().
        apiDelegate.applyTrickPlayConfig(trickplayConfiguration);
    }

    // First video track linked to the given original group wins; null when there is none.
    private VideoTrack findTrickModeVideoTrack(int originalGroupIndex) {
        VideoTrack trickModeTrack = null;

        for (int i = 0; i < playerModel.getVideoTracks().size() && trickModeTrack == null; i++) {
            VideoTrack videoTrack = playerModel.getVideoTracks().get(i);

            if (videoTrack.isTrickModeTrack(originalGroupIndex)) {
                trickModeTrack = videoTrack;
            }
        }

        return trickModeTrack;
    }

    // Each restore consumes its saved value, so a second call does nothing. Without a selector
    // nothing is restored and the saved values stay.
    private void restoreTracksBeforeSpeedChange(boolean restoreVideo, boolean restoreAudio) {
        ExtendedTrackSelector selector = trackSelector.get();

        if (selector == null) {
            return;
        }

        // The selector gets the current model before the override, as in the public track setters.
        if (restoreVideo && selectedVideoTrackBeforeSpeedChange != null) {
            selector.setOldModel(playerModel);
            selector.setVideoTrackOverride(selectedVideoTrackBeforeSpeedChange);
            selectedVideoTrackBeforeSpeedChange = null;
        }

        if (restoreAudio && selectedAudioTrackBeforeSpeedChange != null) {
            setRenderersEnabled(selector, renderers, AUDIO_RENDERER, true);
            selectedAudioTrackBeforeSpeedChange = null;
        }
    }

    // Ads wrapping is outermost, around the already merged and clipped content source.
    protected ye createMediaSource(PlayerPlugin plugin) {
        PlayerConfig playerConfig = originalPlayerConfig.get();
        ye mediaSource = createContentMediaSource(playerConfig, plugin);

        if (playerConfig.adRequest != null) {
            mediaSource = maybeCreateAdsMediaSource(mediaSource, playerConfig.adRequest);
        }

        return mediaSource;
    }

    // Builds the plugin's source, merges it with one source per sideloaded subtitle (the plugin
    // source first), and clips the result when the config asks for it.
    protected ye createContentMediaSource(PlayerConfig playerConfig, PlayerPlugin plugin) {
        ye mediaSource = plugin.createMediaSource(playerConfig, this);

        // Handle sideloaded subtitles
        List<ye> sideLoadedMediaSources = getSideloadedSubtitleMediaSources(
                playerModel.getSideloadedSubtitleTracks());

        if (!sideLoadedMediaSources.isEmpty()) {
            sideLoadedMediaSources.add(0, mediaSource);
            mediaSource = new yh(sideLoadedMediaSources.toArray(
                    new ye[sideLoadedMediaSources.size()]));
        }

        // The C.TIME_UNSET marker means unset. A missing start clips from 0, and a
        // missing end passes Long.MIN_VALUE as the end.
        if (playerConfig.clippingStartUs != C.TIME_UNSET
                || playerConfig.clippingEndUs != C.TIME_UNSET) {
            // E.g. an unset start with end 10_000_000 clips from 0 to 10_000_000 us; start
            // 5_000_000 with no end clips from 5_000_000 with Long.MIN_VALUE as the end.
            long startUs = playerConfig.clippingStartUs == C.TIME_UNSET ? 0 : playerConfig.clippingStartUs;
            long endUs = playerConfig.clippingEndUs == C.TIME_UNSET
                    ? Long.MIN_VALUE : playerConfig.clippingEndUs;
            Log.d(TAG, "Applying ClippingMediaSource, from " + startUs + " until " + endUs);
            mediaSource = new xr(mediaSource, startUs, endUs);
        }

        return mediaSource;
    }

    AdLoader getAdLoader() {
        return adLoader.get();
    }

    void setAdLoader(AdLoader handler) {
        this.adLoader.set(handler);
    }

    /**
     * Waits for the SDK initialization and then creates the renderers.
     */
    class AsyncPlayerLoader extends AsyncTask<Void, Void, Throwable> {
        /**
         * Plugin chosen by preparePlayer(); it supplies the renderers once initialization is done.
         */
        private final PlayerPlugin plugin;

        AsyncPlayerLoader(PlayerPlugin plugin) {
            this.plugin = plugin;
        }

        /**
         * Any Throwable is returned instead of thrown, so onPostExecute() on the main thread can
         * report it as a fatal error.
         */
        @Override
        protected Throwable doInBackground(Void... voids) {
            try {
                PlayerSDK.waitForInitialization();
                return null;
            } catch (Throwable t) {
                return t;
            }
        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            if (throwable != null) {
                PlayerController.this.fireFatalError(8, "Error while initializing the SDK", throwable, null);
            } else {
                PlayerConfig config = PlayerController.this.originalPlayerConfig.get();

                // The config is gone if release() ran during initialization.
                if (config == null) {
                    PlayerController.this.fireFatalError(8,
                            "No PlayerConfig available, unable to start playback", null, null);
                    return;
                }

                List<TrackRendererPlugin.TrackRendererContainer> rendererContainers = null;

                // A failure here is only passed to error listeners; no fatal error or release()
                // follows.
                try {
                    rendererContainers = plugin.createRendererContainers(PlayerController.this,
                            config.drmConfiguration);
                } catch (BranovexPlayerException e) {
                    Log.e(TAG, "Error while creating renderers: " + e.getMessage());
                    playerListeners.fireError(e);
                    return;
                }

                // Registered once and kept across sessions until destroy() removes it.
                if (mediaRouterCallback == null) {
                    DisplayHelper.MediaRouterCallback mediaRouterCallback = DisplayHelper.createCallback(getContext().getApplicationContext(), PlayerController.this);
                    DisplayHelper.addCallback(context.getApplicationContext(), mediaRouterCallback);
                    PlayerController.this.mediaRouterCallback = mediaRouterCallback;
                }

                // From Idle this is the only accepted transition, and it happens just before the
                // renderers are used.
                maybeChangePlayerState(State.Preparing);
                onRenderers(plugin, rendererContainers);
            }
        }
    }

    // Synchronized with release() and destroy(), so a release cannot run in the middle of building
    // the player.
    private synchronized void onRenderers(PlayerPlugin plugin, List<TrackRendererPlugin.TrackRendererContainer> rendererContainers) {
        if (released) {
            // It might happen, that the user has disposed the player while we were preparing the renderers. In this case the created renderers
            // need to be prevented from further preparing the player.
            Log.w(TAG, "Ignoring preparation of already disposed player!");
            return;
        }

        pt videoRenderer = null;

        // Collect the renderers with the text and video ones
        for (int i = 0; i < rendererContainers.size(); i++) {
            // Every renderer is kept in order; text renderers may supply the subtitle style
            // observer, and video renderers the one given to the selection factory.
            renderers.add(rendererContainers.get(i).renderer);
            if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                TrackRendererPlugin.TrackRendererContainer container
                        = rendererContainers.get(i);
                // Text renderers may observe the subtitle style
                if (container.renderer instanceof SubtitlesStyleObserver) {
                    this.subtitlesStyleObserver = (SubtitlesStyleObserver) container.renderer;
                } else if (container.viewId != null) {
                    View view = this.getComponentView(container.viewId);
                    if (view instanceof SubtitleView) {
                        this.subtitlesStyleObserver = new ExoSubtitlesStyleObserver(
                                (SubtitleView) view);
                    }
                }
            } else if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                // With several video renderers, the last one is passed to
                // VideoTrackSelection.Factory.
                videoRenderer = (pt) rendererContainers.get(i).renderer;
            }
        }

        // Replays a style set before an observer existed.
        setSubtitlesStyle(subtitlesStyle);

        PlayerConfig config = originalPlayerConfig.get();

        if (config == null) {
            return;
        }

        VideoTrackSelection.Factory vtsf = new VideoTrackSelection.Factory(this, videoRenderer);
        ExtendedTrackSelector trackSelector = new ExtendedTrackSelector(
                vtsf,
                new ExtendedTrackSelector.ManifestProvider() {
                    // Returns -1 and null while no player is stored, which is the case until the
                    // player is set a few steps below.
                    @Override
                    public int getCurrentPeriodIndex() {
                        px player = PlayerController.this.player.get();
                        return player != null
                                ? player.e_2() : -1;
                    }

                    @Override
                    public Object getManifest() {
                        px player = PlayerController.this.player.get();
                        return player != null
                                ? player.a_8() : null;
                    }
                },
                new ExtendedTrackSelector.EventListener() {
                    @Override
                    public void onNoRendererFound(int trackType) {
                        playerListeners.fireError(new BranovexPlayerException(BranovexPlayerException.SEVERITY_WARNING, BranovexPlayerException.TYPE_NO_RENDERER_FOUND,
                                "No renderer found for content type: " + SdkConsts.mediaTypeToString(trackType), null, "FilterException"));
                    }

                    @Override
                    public void onTrackSelectionChanged(ExtendedTrackSelector.ModelSelection selection) {
                        // Ad selections leave the content model and selected tracks as they are.
                        if (selection.isAd) {
                            return;
                        }
                        firstTrackSelectionCompleted = true;
                        // Compared before migrateFromPlayerModel() replaces the field, so
                        // listeners only hear about real model changes.
                        boolean playerModelChanged = !PlayerController.this.playerModel.equals(selection.playerModel);
                        migrateFromPlayerModel(selection.playerModel);
                        PlayerController.this.selectedVideoTrack = selection.selectedVideoTrack;
                        PlayerController.this.selectedAudioTrack = selection.selectedAudioTrack;
                        PlayerController.this.selectedSubtitleTrack = selection.selectedSubtitleTrack;

                        // Reapplies the trickplay configuration to the new tracks, e.g. switching
                        // to a trick mode track that just appeared.
                        updateTrickplayMode();

                        if (playerModelChanged) {
                            playerListeners.firePlayerModelChanged();
                        }
                    }

                    @Override
                    public void onUnsupportedContent(int trackType, int reason) {
                        playerListeners.fireError(FilterException.create(trackType, reason, SdkConsts.filterReasonToString(reason)));
                    }
                }, isTunnelingEnabled()
        );

        // Stored before the setup calls below, because setVideoFilterForDefaultDisplay() reaches
        // the selector through this reference.
        this.trackSelector.set(trackSelector);

        // Tracks preselected from a download are set before the config's own video, codec, audio
        // and subtitle preferences.
        setDownloaderPreselectedTracks(trackSelector, config);
        setVideoHdEnabled(trackSelector, isHdPlaybackEnabled());
        setInitialVideoTrack(trackSelector, config);
        setVideoFilterForDefaultDisplay();
        setVideoCodec(trackSelector, getMediaCodecSelector(), config);
        setAudioPreferredTrack(trackSelector, config);
        setSubtitlePreferredTrack(trackSelector, config);

        // The view gets its surface ready before the player exists; the surface itself arrives
        // later through setSurface().
        if (playerView != null) {
            playerView.prepareSurface();
        }

        // Prepare player
        px exoPlayer = py.a(context,
                renderers.toArray(new qo[renderers.size()]),
                trackSelector, getLoadControl(), bandwidthMeterWrapper, afs.a(), config.useStandaloneMediaClock);

        // We store the ExoPlayer object for future calls
        this.player.set(exoPlayer);
        // The media source is created only after the player is stored.
        this.mediaSource = createMediaSource(plugin);
        exoPlayer.a(exoPlayerEventListener);

        AdLoader adLoader = this.adLoader.get();

        // The ad loader gets the player before the source is handed over.
        if (adLoader != null) {
            adLoader.a(exoPlayer);
        }

        // We start the player
        exoPlayer.a(mediaSource);

        // The config's start position is in microseconds, and us2ms gives the milliseconds handed
        // to the player; 0 or less leaves the default start.
        if (config.positionUs > 0) {
            exoPlayer.a(TimeUtils.us2ms(config.positionUs));
        }

        // Apply a surface that was set before the player existed
        if (this.pendingSurface != null) {
            setSurface(pendingSurface);
            this.pendingSurface = null;
        }

        // open() copied the volume from the config; 1 is the default and needs no message.
        if (volume != 1) {
            setVolume(volume);
        }

        // If autoPlay is set to true the player will start directly after we are done with loading the player
        if (isPlayWhenReady()) {
            play();
        }
    }

    // The config's group index goes to the selector as the initial video group.
    private void setInitialVideoTrack(ExtendedTrackSelector trackSelector, PlayerConfig playerConfig) {
        trackSelector.setInitialVideoTrackGroupIndex(playerConfig.videoTrackGroupIndex);
    }

    // Sideloaded thumbnail tracks exist only in the old model, so they are copied into the new one
    // before it replaces the field.
    private void migrateFromPlayerModel(PlayerModel newPlayerModel) {
        // We have to keep the sideloaded thumbnail tracks as these need to be migrated.
        Iterator<ThumbnailDataTrack> it = this.playerModel.getThumbnailDataTracks().iterator();
        while (it.hasNext()) {
            ThumbnailDataTrack thumbnailDataTrack = it.next();

            if (thumbnailDataTrack.isSideloaded()) {
                newPlayerModel.addThumbnailTrack(thumbnailDataTrack);
            }
        }

        this.playerModel = newPlayerModel;
    }

    // The same video codec filter goes to the selector, and also to the codec selector when it is
    // a DefaultMediaCodecSelector.
    private void setVideoCodec(ExtendedTrackSelector trackSelector, wa mediaCodecSelector, PlayerConfig playerConfig) {
        // The default media codec selector also gets the codec settings of the PlayerConfig
        if (mediaCodecSelector instanceof DefaultMediaCodecSelector) {
            DefaultMediaCodecSelector defaultCodec = (DefaultMediaCodecSelector) mediaCodecSelector;
            defaultCodec.setVideoCodecFilter(playerConfig.videoCodecFilter);
            defaultCodec.setPreferredCodecInfos(playerConfig.preferredCodecInfos);
        }

        trackSelector.setVideoCodecFilter(playerConfig.videoCodecFilter);
    }

    private void setDownloaderPreselectedTracks(ExtendedTrackSelector trackSelector,
                                                PlayerConfig playerConfig) {
        DownloadInfo downloadInfo = DownloadInfo.load(playerConfig.contentUrl);

        // Loaded from the download record for contentUrl; these preselections apply to every open
        // of that URL.
        trackSelector.setPreselectedVideoQualities(downloadInfo.videoTracks);

        List<TrackIndexOverride> audioTracks = downloadInfo.getAudioTracks();

        // contentType 3 is reported as "mp4" by ViewLoader.
        if (null != audioTracks
                && audioTracks.size() == 0
                && playerConfig.contentType == 3) {
            // An empty audio list is not passed on for MP4 content
            audioTracks = null;
        }

        trackSelector.setPreselectedAudio(audioTracks);
        trackSelector.setPreselectedSubtitle(downloadInfo.getSubtitleTracks());

        //Pass in all sideloaded tracks for selection.
        trackSelector.setPreselectedSideloadedTracks(playerModel.getSideloadedSubtitleTracks());
    }

    // SdkConsts.VIDEO_SIZE_FILTER_AUTO is replaced by afs.a_7(context) before it reaches the
    // selector.
    private void setVideoFilterForDefaultDisplay() {
        Point filter = videoSizeFilter;

        if (filter.equals(SdkConsts.VIDEO_SIZE_FILTER_AUTO)) {
            filter = afs.a_7(context);
        }

        setMaxVideoSizeFilter(filter);
    }

    private void setVideoHdEnabled(ExtendedTrackSelector trackSelector, boolean videoHdPlaybackEnabled) {
        trackSelector.setVideoHdEnabled(videoHdPlaybackEnabled);
    }

    // Created lazily with the current buffer configuration and passed to the player in
    // onRenderers(); setBufferConfiguration() updates it while it exists.
    BranovexLoadControl getLoadControl() {
        BranovexLoadControl loadControl = this.loadControl.get();

        if (loadControl == null) {
            loadControl = new BranovexLoadControl(getBufferConfiguration());
            this.loadControl.set(loadControl);
        }

        return loadControl;
    }

    // E.g. group 2 with track 1 overrides to that track, while -2 without a preferred language, -1
    // and any other negative value clear the override.
    private void setSubtitlePreferredTrack(ExtendedTrackSelector trackSelector, PlayerConfig playerConfig) {
        //Default value -2 means we use the preferred tracks (here: by language), otherwise go with
        //the selected track index. -1 Means disabled, >=0 valid tracks.
        if (playerConfig.subtitlesTrackGroupIndex == -2) {
            if (playerConfig.preferredTextLanguage != null) {
                trackSelector.setPreferredSubtitleLanguage(playerConfig.preferredTextLanguage);

                return;
            }
        } else if (playerConfig.subtitlesTrackGroupIndex >= 0) {
            trackSelector.setSubtitleTrackIndexOverride(
                    new TrackIndexOverride(playerConfig.subtitlesTrackGroupIndex, playerConfig.subtitlesTrackIndex));

            return;
        }

        trackSelector.setSubtitleTrackIndexOverride(null);
    }

    private void setAudioPreferredTrack(ExtendedTrackSelector trackSelector, PlayerConfig playerConfig) {
        //Default value -2 means we use the preferred tracks (here: by language), -1 clears the
        //override and values >= 0 select a track.
        if (playerConfig.audioTrackGroupIndex == -2) {
            // -2 passes the preferred language even when it is null.
            trackSelector.setPreferredAudioLanguage(playerConfig.preferredAudioLanguage);
        } else {
            // Group indices of 0 and above set an override, as for subtitles; other negative
            // values than -2 and -1 leave the current override unchanged.
            if (playerConfig.audioTrackGroupIndex >= 0) {
                trackSelector.setAudioTrackIndexOverride(new TrackIndexOverride(
                        playerConfig.audioTrackGroupIndex, playerConfig.audioTrackIndex));
            } else if (playerConfig.audioTrackGroupIndex == -1) {
                trackSelector.setAudioTrackIndexOverride(null);
            }
        }
    }

    // Reason 0 always stores the index and fires; other reasons only when e_2() differs from
    // currentPeriodIndex. The index is stored even without timeline listeners, but events also
    // need listeners and currentTimeline.a() to be false.
    void maybeChangePeriod(int reason) {
        qm player = this.player.get();

        if (player == null) {
            return;
        }

        // Obtain current period index & compare with the last known period index.
        int periodIndex = player.e_2();

        if (reason != 0 && periodIndex == currentPeriodIndex) {
            return;
        }

        currentPeriodIndex = periodIndex;

        if (playerListeners.getTimelineListeners().isEmpty()) {
            return;
        }

        qt currentTimeline = player.a_7();

        if (currentTimeline.a()) {
            return;
        }

        // Update current period index & timeline
        qt.a currentPeriod = new qt.a();
        playerListeners.firePeriodChanged(currentTimeline.a(player.e_2(), currentPeriod, true));
    }

    // State 3 splits on playWhenReady: Playing when true, Pausing when false.
    private static State translateExoPlayerState(int playbackState, boolean playWhenReady) {
        switch (playbackState) {
            case 1:
                return State.Idle;
            case 2:
                return State.Buffering;
            case 3:
                return playWhenReady ? State.Playing : State.Pausing;
            case 4:
                return State.Finished;
            default:
                Log.e(TAG, "Unknown ExoPlayer state: " + playbackState);
                return State.Idle;
        }
    }

    // Idle only leads to Preparing, and Preparing cannot be re-entered from any other state.
    // Preparing cannot go straight to Playing, so e.g. a player reaching state 3 while Preparing
    // with playWhenReady true is dropped and the next accepted state is reported instead.
    private boolean isValidPlayerStateTransition(State oldState, State newState) {
        switch (oldState) {
            case Idle:
                switch (newState) {
                    case Preparing:
                        return true;
                    default:
                        // Transition from Idle to any other state except Preparing is invalid!
                        return false;
                }
            case Preparing:
                switch (newState) {
                    case Idle:
                    case Buffering:
                    case Pausing:
                    case Finished:
                        return true;
                    default:
                        return false;
                }
            case Buffering:
                switch (newState) {
                    case Idle:
                    case Pausing:
                    case Playing:
                    case Finished:
                        return true;
                    default:
                        return false;
                }
            case Pausing:
                switch (newState) {
                    case Idle:
                    case Buffering:
                    case Playing:
                    case Finished:
                        return true;
                    default:
                        return false;
                }
            case Playing:
                switch (newState) {
                    case Idle:
                    case Buffering:
                    case Pausing:
                    case Finished:
                        return true;
                    default:
                        return false;
                }
            case Finished:
                switch (newState) {
                    case Idle:
                    case Buffering:
                    case Pausing:
                    case Playing:
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    // Runs before the new state is stored, so code called from here still sees the old
    // getPlayerState().
    private void onPlayerStateChangeRequested(State oldState, State newState) {
        // Preparing is only reached again through Idle, so ViewLoader runs once per prepared
        // session.
        if (oldState == State.Preparing && newState == State.Buffering) {
            PlayerConfig playerConfig = this.originalPlayerConfig.get();

            if (playerConfig != null) {
                new ViewLoader(this, playerConfig).start();
                Log.d(TAG, "View loader started");
            } else {
                Log.e(TAG, "Cannot start view loader with invalid playback state");
            }
        }

        // Given newState explicitly, because playerState still holds the old value here.
        maybeReportContentPosition(newState);

        AnalyticsSession analytics = this.analyticsSession.get();

        // A seek reported to analytics ends on the first Playing or Pausing state after it.
        if ((newState == State.Playing || newState == State.Pausing) && analyticsSeekRequested && analytics != null) {
            analyticsSeekRequested = false;
            analytics.seekEnd();
        }

        // Reset value when reaching finished state
        if (newState == State.Finished && !playerListeners.getTimelineListeners().isEmpty()) {
            currentPeriodIndex = -1;
            playerListeners.firePeriodChanged(null);
        }
    }

    // Listeners hear the change only after the state is stored; looping then acts on Finished.
    private void onPlayerStateChangeCompleted(State newState) {
        playerListeners.fireStateChanged(newState);
        checkLoopingAfterStateChange(newState);

        Crashlog.set("CL-Playback-State", newState.toString());
    }

    // Looping seeks to 0 without reporting a seek to analytics.
    private void checkLoopingAfterStateChange(State newState) {
        if (newState == State.Finished && isLoopingEnabled()) {
            setPosition(0, false);
        }
    }

    private void maybeChangePlayerState(State newState) {
        if (this.playerState != newState) {
            // Rejected transitions leave the state unchanged and are only logged.
            if (isValidPlayerStateTransition(this.playerState, newState)) {
                this.onPlayerStateChangeRequested(this.playerState, newState);
                Log.d(TAG, "Playback state changed. Last: " + this.playerState + " New: " + newState);
                this.playerState = newState;
                // seeking survives only a change into Buffering; e.g. Pausing to Buffering after a
                // seek keeps it, and Buffering to Playing clears it.
                this.seeking &= this.playerState == State.Buffering;
                this.onPlayerStateChangeCompleted(newState);
            } else {
                Log.w(TAG, "Invalid playback state transition. Last: " + this.playerState + " New: " + newState);
            }
        }
    }

    // Receives the player's callbacks and turns them into controller state changes, period and
    // timeline events, catch-up polling and typed errors.
    final class ExoPlayerEventListener extends qm.a {

        private ExoPlayerEventListener() {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onFullyBuffered() {
            playerListeners.fireOnFullyBuffered();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Ad state is updated on every callback, including those whose controller state is
            // withheld below.
            adHelper.maybeChangeAdsState(playbackState, playWhenReady);

            px player = PlayerController.this.player.get();

            if (player != null) {
                // player.d() together with state 4 starts the content-finished wait; from then on
                // state changes are withheld until d() is false and state 4 or 1 arrives.
                if (player.d() && playbackState == 4) {
                    // We have to wait until content resumes in order to avoid incorrect notifications of state change
                    waitingForContentFinished = true;
                    // Seek to end has to be reset as well here
                    seekToEndRequested = false;
                }

                // seekToEndRequested limits the hand-over of a_5() minus 1 to once per wait.
                if (waitingForContentFinished) {
                    if (!player.d()) {
                        if (!seekToEndRequested) {
                            // We want to set the seek position to the end of the period
                            player.a(player.a_5() - 1);
                            seekToEndRequested = true;
                        }

                        // The wait ends on state 4 or 1, and that same state is passed on below.
                        if (playbackState == 4 || playbackState == 1) {
                            waitingForContentFinished = false;
                        }
                    }
                }
            }

            // While waiting, states are not translated at all, so listeners see neither
            // intermediate Buffering nor Pausing.
            if (!waitingForContentFinished) {
                maybeChangePlayerState(translateExoPlayerState(playbackState, playWhenReady));
            }
        }

        public void onRepeatModeChanged(int repeatMode) {
        }

        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        /**
         * Both period tracking and ad state follow discontinuities.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            maybeChangePeriod(reason);
            adHelper.maybeChangeAdsState(reason);
        }

        @Override
        public void onPlaybackParametersChanged(ql playbackParameters) {

        }

        /**
         * Ignored without a player or when timeline.a() is true. Reasons 0 and 2 reset
         * currentPeriodIndex and notify timeline listeners; every accepted call reports duration
         * and seek range, and the first one on a live stream with catch-up configured starts the
         * catch-up chain.
         */
        @Override
        public void onTimelineChanged(qt timeline, Object manifest, int reason) {
            px player = PlayerController.this.player.get();

            if (player != null && !timeline.a()) {

                if (reason == 0 || reason == 2) {
                    currentPeriodIndex = player.e_2();

                    // We are checking if we have period listeners
                    if (!playerListeners.getTimelineListeners().isEmpty()) {
                        playerListeners.fireTimelineChanged(timeline);

                        qt.a currentPeriod = new qt.a();
                        timeline.a(player.e_2(), currentPeriod, true);
                        playerListeners.firePeriodChanged(currentPeriod);
                    }
                }

                qt.b window = new qt.b();
                // Negative window durations are not reported.
                long duration = timeline.a(player.f_3(), window).d();

                if (duration >= 0) {
                    playerListeners.fireDurationChanged(duration);
                }

                // The seek range always starts at 0 and ends at window.c().
                playerListeners.fireSeekRangeChanged(0, window.c());

                if (isLive() && getLiveConfiguration().catchupConfiguration.type
                        != CatchupConfiguration.Type.NONE && !catchupActionPosted) {
                    //A timeline change occurred, start watching the live edge.
                    Log.i(TAG, "Start watching for catchup");
                    catchupActionPosted = true;

                    mainHandler.postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
                }
            }
        }

        @Override
        public void onPeriodPrepared(yd period, adl trackSelections) {

        }

        @Override
        public void onTracksChanged(yt trackGroups, adl trackSelections) {

        }

        /**
         * A DRM error recorded by a BranovexDrmSessionManager replaces the player's cause. The
         * cause chain is then searched for known types in a fixed order, and the first match picks
         * the handler; e.g. a chain holding both a qj and a DrmTodayException goes to the qj
         * handler.
         */
        @Override
        public void onPlayerError(pw error) {
            Throwable cause = error.getCause();

            if (!drmLicenseManagers.isEmpty()) {
                for (DrmLicenseManager manager : drmLicenseManagers) {
                    if (manager == null) {
                        continue;
                    }

                    if (manager instanceof BranovexDrmSessionManager) {
                        Throwable drmError = ((BranovexDrmSessionManager) manager).getError();

                        if (drmError != null) {
                            // overrides the cause cause we have a direct error from the
                            // DRM provider
                            cause = drmError;
                            break;
                        }
                    }
                }
            }

            if (cause != null) {
                // Look for specific errors in nested exception types
                qj manifestException = instanceOf(cause, qj.class);

                if (manifestException != null) {
                    PlayerController.this.onPlayerException(manifestException, cause);

                    return;
                }

                DrmTodayException drmTodayException = instanceOf(cause, DrmTodayException.class);

                if (drmTodayException != null) {
                    PlayerController.this.onPlayerException(drmTodayException, cause);

                    return;
                }

                sa.a drmProviderException = instanceOf(cause, sa.a.class);

                if (drmProviderException != null) {
                    PlayerController.this.onPlayerException(drmProviderException, cause);

                    return;
                }

                KeysExpiredException keysExpiredException = instanceOf(cause, KeysExpiredException.class);

                if (keysExpiredException != null) {
                    PlayerController.this.onPlayerException(keysExpiredException, cause);

                    return;
                }

                yc restartException = instanceOf(cause, yc.class);

                if (restartException != null) {
                    PlayerController.this.onPlayerException(restartException, cause);

                    return;
                }

                xp behindLiveWindowException = instanceOf(cause, xp.class);

                if (behindLiveWindowException != null) {
                    PlayerController.this.onPlayerException(behindLiveWindowException, cause);

                    return;
                }

                aei.d invalidResponseCodeException = instanceOf(cause, aei.d.class);

                if (invalidResponseCodeException != null) {
                    PlayerController.this.onPlayerException(invalidResponseCodeException, cause);

                    return;
                }

                MediaCodec.CryptoException cryptoException = instanceOf(cause, MediaCodec.CryptoException.class);

                if (cryptoException != null) {
                    PlayerController.this.onPlayerException(cryptoException, cause);

                    return;
                }

                String message = cause.getMessage();

                // A cause whose message is exactly "License Expired" becomes code 18; otherwise
                // the generic playback error below is used.
                if ("License Expired".equals(message)) {
                    PlayerController.this.onPlayerException(new BranovexPlayerException(2, 18,
                            "The current license key expired", cause));

                    return;
                }
            }

            // No specific exception found, use the top-level exception
            PlayerController.this.onPlayerException(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_PLAYBACK_ERROR,
                    "An error occurred during playback", error));
        }

        /**
         * Forwards to analytics; seekEnd() comes separately from the state change handling.
         */
        @Override
        public void onSeekProcessed() {
            AnalyticsSession analytics = PlayerController.this.analyticsSession.get();

            if (analytics != null) {
                analytics.seekProcessed();
            }
        }

    }

    // Walks getCause() starting at throwable itself and returns the first instance of desired, or
    // null.
    private <T> T instanceOf(Throwable throwable, Class<T> desired) {
        while (throwable != null) {
            if (desired.isInstance(throwable)) {
                return desired.cast(throwable);
            } else {
                throwable = throwable.getCause();
            }
        }

        return null;
    }

    // Acts only while Playing but reposts itself whenever a player exists and catch-up is
    // configured, so the chain stops on release(), without a player, or when the type becomes
    // NONE.
    private void maybeDoLiveCatchup() {
        px player = this.player.get();

        if (player == null) {
            return;
        }

        CatchupConfiguration config = getLiveConfiguration().catchupConfiguration;

        if (config.type == CatchupConfiguration.Type.NONE) {
            return;
        }

        /* Disable catchup while buffering */
        if (getPlayerState() == State.Playing) {
            // latencyMs is the d_3() value behind getPreBufferTime() minus c_3(); e.g. 40000 and
            // 10000 give 30000.
            long latencyMs = getPreBufferTime() / 1000 - player.c_3();

            switch (config.type) {
                case SPEED:
                    //If we are in trickplay mode, we disable the catchup speedup.
                    if (playbackSpeed == 1) {
                        if (latencyMs > 0) {
                            // Hysteresis: speed up only above upperTimeThresholdMs and only if not
                            // already sped up, return to 1 at or below lowerTimeThresholdMs. E.g.
                            // with upper 10000 and lower 3000, 12000 starts speedCoefficient, 5000
                            // keeps it and 2500 ends it.
                            if (latencyMs > config.upperTimeThresholdMs && catchupSpeed == 1) {
                                catchupSpeed = config.speedCoefficient;
                                player.a(new ql(config.speedCoefficient, 1.0F));

                                Log.i(TAG, "Performing live edge catchup: Speedup");
                            } else if (latencyMs <= config.lowerTimeThresholdMs &&
                                    catchupSpeed != 1) {
                                catchupSpeed = 1;
                                player.a(new ql(1.0F, 1.0F));

                                Log.i(TAG, "Speedup completed");
                            }
                        } else if (latencyMs < 0) {
                            // A negative latency ends any speedup at once; exactly 0 changes
                            // nothing.
                            if (catchupSpeed != 1) {
                                catchupSpeed = 1;
                                player.a(new ql(1.0F, 1.0F));

                                Log.i(TAG, "Speedup completed");
                            }
                        }
                    } else {
                        //We're in trickplay mode, disable current catchup speedup.
                        catchupSpeed = 1;
                    }
                    break;
                case SEEK:
                    // Seek mode jumps to getLiveEdgeUs() above upperTimeThresholdMs; the lower
                    // threshold plays no part here.
                    if (latencyMs > 0) {
                        if (latencyMs > config.upperTimeThresholdMs) {
                            Log.i(TAG, "Performing live edge catchup: Seeking");
                            setPositionInPeriod(getLiveEdgeUs());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        //Check periodically:
        catchupActionPosted = true;
        // Reposted even when the state is not Playing, so catch-up resumes once playback does.
        getMainHandler().postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
    }

    public Context getContext() {
        return context;
    }

    // Creates the default factory once and caches it until destroy() or setDataSourceFactory();
    // its transfer events go to listeners, except initialization, which is dropped.
    public DataSourceFactory getDataSourceFactory() {
        DataSourceFactory instance = dataSourceFactory.get();
        if (instance == null) {
            instance = new DefaultDataSourceFactory(getContext(), new aeo() {
                @Override
                public void onTransferInitializing(aea source, aed dataSpec, boolean isNetwork) {

                }

                @Override
                public void onTransferStart(aea source, aed dataSpec, boolean isNetwork) {
                    playerListeners.fireOnTransferStart(source, dataSpec, isNetwork);
                }

                @Override
                public void onBytesTransferred(aea source, aed dataSpec, boolean isNetwork, int bytesTransferred) {
                    playerListeners.fireOnBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
                }

                @Override
                public void onTransferEnd(aea source, aed dataSpec, boolean isNetwork) {
                    playerListeners.fireOnTransferEnd(source, dataSpec, isNetwork);
                }
            }, this);
            dataSourceFactory.set(instance);
        }

        return instance;
    }

    // Snapshot of the running session as a new config: position, selected track indices, play
    // state, volume and the current ABR, buffer, live and network settings. Tracks saved before a
    // speed change win over trick mode choices, so the snapshot holds the normal-speed selection.
    // saveState(), the fallback restart and the source selector use it.
    public PlayerConfig getPlayerConfig() {
        PlayerConfig playerConfig = originalPlayerConfig.get();
        if (playerConfig == null) {
            return null;
        } else {
            AudioTrack selectedAudioTrack = this.selectedAudioTrack;
            VideoTrack selectedVideoTrack = this.selectedVideoTrack;

            if (null != selectedAudioTrackBeforeSpeedChange) {
                selectedAudioTrack = selectedAudioTrackBeforeSpeedChange;
            }

            if (null != selectedVideoTrackBeforeSpeedChange) {
                selectedVideoTrack = selectedVideoTrackBeforeSpeedChange;
            }

            // autoPlay is taken from isPlaying(), so a paused session reopens paused.
            PlayerConfig.Builder builder = playerConfig.buildUpon()
                    .positionUs(getPosition())
                    .audioTrackGroupIndex(getSelectedGroupIndex(selectedAudioTrack, playerConfig.audioTrackGroupIndex))
                    .audioTrackIndex(getSelectedTrackIndex(selectedAudioTrack, playerConfig.audioTrackIndex))
                    .subtitlesTrackGroupIndex(getSelectedGroupIndex(selectedSubtitleTrack, playerConfig.subtitlesTrackGroupIndex))
                    .subtitlesTrackIndex(getSelectedTrackIndex(selectedSubtitleTrack, playerConfig.subtitlesTrackIndex))
                    .autoPlay(isPlaying())
                    .volume(getVolume())
                    .videoTrackGroupIndex(getSelectedGroupIndex(selectedVideoTrack,
                            playerConfig.videoTrackGroupIndex))
                    .videoSizeFilter(getVideoSizeFilter())
                    .analyticsSessionType(analyticsSessionType)
                    .abrConfiguration(getAbrConfiguration())
                    .bufferConfiguration(getBufferConfiguration())
                    .liveConfiguration(getLiveConfiguration())
                    .networkConfiguration(getNetworkConfiguration());

            return builder.get();
        }
    }

    // The selected track's original index wins; after the first selection a missing track gives
    // -1; before it the config's value is kept, e.g. subtitles turned off after selection save -1.
    private int getSelectedGroupIndex(Track selectedTrack, int existingIndex) {
        if (selectedTrack != null) {
            return selectedTrack.getOriginalGroupIndex();
        } else if (firstTrackSelectionCompleted) {
            return -1;
        } else {
            return existingIndex;
        }
    }

    private int getSelectedTrackIndex(Track selectedTrack, int existingIndex) {
        if (selectedTrack != null) {
            return selectedTrack.getOriginalTrackIndex();
        } else if (firstTrackSelectionCompleted) {
            return -1; // as 0 is a valid index
        } else {
            return existingIndex;
        }
    }

    public String getPath() {
        PlayerConfig config = originalPlayerConfig.get();
        if (config == null) {
            return null;
        } else {
            return config.contentUrl;
        }
    }

    public String getOfflinePath() {
        String offlinePath = null;
        PlayerConfig config = originalPlayerConfig.get();

        if (config != null && config.downloadFolder != null) {
            String downloadPrefix = (config.downloadFolder.startsWith("file://")
                    ? config.downloadFolder : "file://" + config.downloadFolder);

            if (config.contentUrl.startsWith(downloadPrefix)) {
                offlinePath = downloadPrefix;
            }
        }

        return offlinePath;
    }

    public px getPlayer() {
        return player.get();
    }

    // Returns false without a player or renderers, otherwise true once each renderer's message
    // call has returned or been interrupted.
    public boolean waitForMessages() {
        px exoPlayer = player.get();

        if (exoPlayer == null || renderers.size() <= 0) {
            return false;
        }

        for (qo r : renderers) {
            qn message = exoPlayer.a(r);

            try {
                message.a(10_000).a_7().c();
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for messages to be delivered");
            }
        }

        return true;
    }

    // Logs the format fields and forwards format, reason and media time unchanged.
    void audioFormatChange(qc format, int reason, long mediaTimeMs) {
        Log.i(TAG, "Audio format changed triggered: " + SdkConsts.selectionReasonToString(reason) + ". New format:"
                + format.c_2 + " " + format.f_3 + " " + format.j + " " + format.c);
        playerListeners.fireAudioFormatChanged(format, reason, mediaTimeMs);
    }

    void videoFormatChange(qc format, int reason, long mediaTimeMs) {
        Log.i(TAG, "Video format change triggered: " + SdkConsts.selectionReasonToString(reason) + ". New format:"
                + format.c_2 + " " + format.e_2 + "x" + format.f + " " + format.c);
        // The model records the new format, and the quality it returns is passed to listeners with
        // it.
        VideoTrackQuality videoTrackQuality = playerModel.videoTrackChanged(format);
        this.playerListeners.fireVideoFormatChanged(format, reason, mediaTimeMs, videoTrackQuality);
    }

    // A refused display saves the session once, hides the view, pauses and raises fatal error 17,
    // which releases the player. A later allowed display shows the view and reopens the saved
    // session.
    void onDisplayInfoChanged(DisplayInfo displayInfo) {
        Log.i(TAG, "Display information changed: " + displayInfo.toString());

        DrmConfiguration drmConfiguration = null;
        PlayerConfig config = originalPlayerConfig.get();
        if (config != null) {
            drmConfiguration = config.drmConfiguration;
        }

        /* If the display is connected/disconnected, check if secondary display is permitted */
        if (!DisplayHelper.secondaryDisplayAllowed(displayInfo, getSecondaryDisplay(), drmConfiguration)) {
            Log.w(TAG, "Secondary display not permitted");
            // Only the first refusal is saved, so repeated refusals keep the original session.
            if (secondaryDisplayPlayerConfig == null) {
                Log.d(TAG, "Saving secondary display state");
                secondaryDisplayPlayerConfig = new Bundle();
                this.saveState(secondaryDisplayPlayerConfig);
            }
            if (playerView != null) {
                playerView.setVisible(false);
            }
            pause();
            playerListeners.fireDisplayChanged(displayInfo, false);
            fireFatalError(17, "Secondary display not permitted", null, null);
        } else {
            playerListeners.fireDisplayChanged(displayInfo, true);
            if (playerView != null) {
                playerView.setVisible(true);
            }
            if (secondaryDisplayPlayerConfig != null) {
                try {
                    Log.i(TAG, "Display state changed, resuming playback");
                    open(secondaryDisplayPlayerConfig);
                    // Cleared only after open() succeeds, so a failed reopen is retried on the
                    // next allowed display change.
                    secondaryDisplayPlayerConfig = null;
                } catch (Exception e) {
                    Log.e(TAG, "Error while resuming playback: " + e.getMessage(), e);
                }
            }
        }
    }

    // Replaces any earlier PeriodAdListener; null just removes it.
    public void setPeriodInfoProvider(PeriodInfoProvider periodInfoProvider) {
        if (periodInfoProvider != null) {
            if (periodAdListener != null) {
                playerListeners.removeListener(periodAdListener);
            }

            periodAdListener = new PeriodAdListener(adInterfaceImpl, periodInfoProvider);
            playerListeners.addListener(periodAdListener);
        } else if (periodAdListener != null) {
            playerListeners.removeListener(periodAdListener);
            this.periodAdListener = null;
        }
    }

    public AdInterface getAdInterface() {
        return adInterfaceImpl;
    }

    public BandwidthMeterWrapper getBandwidthMeterWrapper() {
        return bandwidthMeterWrapper;
    }

    /**
     * @return number of concurrent sessions required by the player.
     */
    int requiredConcurrentSessions() {
        return 1;
    }

    public AnalyticsMetaData getAnalyticsMetaData() {
        return analyticsMetaData;
    }

    public void setAnalyticsMetaData(AnalyticsMetaData analyticsMetaData) {
        this.analyticsMetaData = analyticsMetaData;
    }

    // null is ignored, so this cannot clear the session; release() does that.
    public void setAnalyticsSession(AnalyticsSession analyticsSession) {
        if (analyticsSession != null) {
            this.analyticsSession.set(analyticsSession);
        }
    }

    public AnalyticsSession getAnalyticsSession() {
        return this.analyticsSession.get();
    }

    // Read by open() and destroy() to skip analytics components, and by open() to skip creating
    // the session.
    public void setDisableAnalytics(boolean disableAnalytics) {
        this.disableAnalytics = disableAnalytics;
    }

    // Releases first, then empties component views and lets each enabled component shut down. It
    // then drops the per-controller helpers and unhooks the player view if it still points here.
    // Listener clearing is posted to the main handler instead of happening inline.
    public synchronized void destroy() {
        release();
        Log.i(TAG, "Destroying controller");
        componentViews.clear();
        notifyVisualComponents();

        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            // Analytics components are skipped while analytics is disabled, as in open().
            if (!(component instanceof AnalyticsSession) || !disableAnalytics) {
                try {
                    component.onDestroy(this);
                } catch (Exception e) {
                    Log.e(TAG, "Error while delegating onDestroy to player controller component: " + component.getClass() + ": " + e.getMessage(), e);
                }
            }
        }

        dataSourceFactory.set(null);
        mediaCodecSelector = null;
        volume = 1;
        DisplayHelper.removeCallback(context.getApplicationContext(),
                mediaRouterCallback);
        mediaRouterCallback = null;
        sourceSelector = null;

        playerListeners.fireOnDestroy(this);

        if (playerView != null) {
            if (playerView.tryPlayerController() == this) {
                // We stop serving this player as it is deconstructed
                playerView.setPlayerController(null);
            }
        }

        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                playerListeners.clear();
            }
        });
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    // Does nothing without a session or when the value is unchanged, so a call made before
    // preparation is forgotten.
    public void setBackgrounded(boolean backgrounded) {
        ExtendedTrackSelector selector = this.trackSelector.get();

        if (this.backgrounded == backgrounded || selector == null) {
            return;
        }

        this.backgrounded = backgrounded;

        // Background: text renderers off, the surface detached (setSurface(null) waits), and an
        // empty video format reported to listeners.
        if (backgrounded) {
            setRenderersEnabled(selector, renderers, TEXT_RENDERER, false);
            setSurface(null);
            // Placeholder format with only the MIME type set.
            qc emptyFormat = qc.a("", "video/mp4", null, -1, -1, -1, -1, -1.0F, null, null);
            playerListeners.fireVideoFormatChanged(emptyFormat, 2, TimeUtils.us2ms(getPosition()), null);
        } else {
            setRenderersEnabled(selector, renderers, TEXT_RENDERER, true);
            // Foreground: text renderers back on, then duration, seek range and the current state
            // are fired again on the main handler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    px exoPlayer = PlayerController.this.player.get();

                    if (exoPlayer != null) {
                        qt timeline = exoPlayer.a_7();

                        if (!timeline.a()) {
                            qt.b window = new qt.b();
                            long duration = timeline.a(exoPlayer.f_3(), window).d();

                            if (duration >= 0) {
                                playerListeners.fireDurationChanged(duration);
                            }

                            playerListeners.fireSeekRangeChanged(0, window.c());
                        }
                    }

                    playerListeners.fireStateChanged(playerState);
                }
            });
        }
    }

    // Stops at the first failing manager and wraps its error with code 19.
    void removeLicense() throws BranovexPlayerException {
        for (DrmLicenseManager manager : this.drmLicenseManagers) {
            try {
                manager.remove();
            } catch (Exception e) {
                throw new BranovexPlayerException(2, 19,
                        "Error while removing licenses: " + e.getMessage(), e);
            }
        }
    }

    // At least one callback must be given; each manager then loads with both, and the first
    // failure aborts with code 19.
    void fetchLicenses(rz sessionCallback, rz sessionCallback2) throws BranovexPlayerException {
        if (sessionCallback == null && sessionCallback2 == null) {
            throw new BranovexPlayerException(2, 19,
                    "No DRM init data found!", null);
        }

        for (DrmLicenseManager manager : this.drmLicenseManagers) {
            try {
                manager.load(sessionCallback, sessionCallback2);
            } catch (Exception e) {
                throw new BranovexPlayerException(2, 19,
                        "Error while fetching licenses: " + e.getMessage(), e);
            }
        }
    }

    // Duplicates are ignored; release() empties the list.
    public void registerDrmSession(DrmLicenseManager manager) {
        if (!drmLicenseManagers.contains(manager)) {
            drmLicenseManagers.add(manager);
        }
    }

    // Fatal listeners are called before release(), error listeners after it.
    private void onPlayerException(BranovexPlayerException exception) {
        playerListeners.fireFatalErrorOccurred(exception);
        release();
        playerListeners.fireError(exception);
    }

    // The crypto error code is appended to the message text.
    private void onPlayerException(MediaCodec.CryptoException cryptoException, Throwable throwable) {
        this.fireFatalError(BranovexPlayerException.TYPE_VIDEO_DECRYPTION_ERROR, "Error decrypting video data",
                cryptoException, cryptoException.getMessage() + " " + cryptoException.getErrorCode());
    }

    private void onPlayerException(DrmTodayException e, Throwable t) {
        this.fireFatalError(15, "An error occurred during license acquisition", t, null);
    }

    // A nested KeysExpiredException gets the expired-key code 18 instead of 25.
    private void onPlayerException(sa.a e, Throwable t) {
        KeysExpiredException keysExpiredException = instanceOf(e.getCause(), KeysExpiredException.class);

        if (keysExpiredException != null) {
            this.onPlayerException(keysExpiredException, keysExpiredException);
            return;
        }

        this.fireFatalError(25, "An error occurred during license acquisition", t, null);
    }

    private void onPlayerException(KeysExpiredException e, Throwable t) {
        this.fireFatalError(18, "The current license key expired", t, null);
    }

    // The response code exception is wrapped in a DownloadException with code -1.
    private void onPlayerException(aei.d e, Throwable t) {
        this.fireFatalError(BranovexPlayerException.TYPE_DOWNLOAD_ERROR, "Download error: ", new DownloadException(-1, e), null);
    }

    private void onPlayerException(qj e, Throwable t) {
        this.fireFatalError(BranovexPlayerException.TYPE_MANIFEST_PARSING_FAILED, "An error occurred while parsing the Manifest", t, null);
    }

    // Only e.getCause() is attached, not the full chain.
    private void onPlayerException(xp e, Throwable t) {
        this.fireFatalError(BranovexPlayerException.TYPE_BEHIND_LIVE_WINDOW, "Playback position behind live window",
                e.getCause(), null);
    }

    // A restart is tried only for yc.a types named Parsing or Restarting, with a non-null a_4 and
    // a source selector, and only if the selector returns a config. That config then gets the
    // current position, volume, manual quality and languages, and release() plus open() restart
    // playback. Otherwise the error goes out with code 7.
    private void onPlayerException(yc e, Throwable t) {
        // Ask the source selector for a fallback on restartable errors
        yc.a type = e.a;
        PlayerConfig playerConfig = null;

        // Compared by enum constant name.
        if (type != null && (type.name().equals("Parsing") || type.name().equals("Restarting"))) {
            if (e.a_4 != null && sourceSelector != null) {
                // Try again
                playerConfig = sourceSelector.onRestart(e.a_4, getPlayerConfig());
            }
        }

        if (playerConfig != null) {
            // We need to re-init
            Log.w(TAG, "Trying to recover by restarting the playback with manifest: " + e.a_4);
            // Built from the live session before release() below clears it.
            playerConfig = maybeUpdateFallbackPlayerConfig(playerConfig);
            release();
            open(playerConfig);
        } else {
            // No fallback solution, send error
            fireFatalError(7, e.getMessage(), e, e.getMessage());
        }
    }

    // The fallback config keeps its own track indices. Only position, volume, a manual quality
    // (when getVideoQualityMode() is -2) and the selected audio and subtitle languages are taken
    // from the session.
    private PlayerConfig maybeUpdateFallbackPlayerConfig(PlayerConfig playerConfig) {
        PlayerConfig current = getPlayerConfig();

        if (current == null) {
            Log.e(TAG, "Can't apply current playback settings");
            return playerConfig;
        }

        PlayerConfig.Builder builder = new PlayerConfig.Builder(playerConfig)
                .positionUs(current.positionUs)
                .volume(current.volume);

        if (getVideoQualityMode() == -2) {
            VideoTrackQuality videoQuality = getVideoQuality();

            if (videoQuality != null) {
                qc format = videoQuality.getFormat();

                AbrConfiguration abrConfig = getAbrConfiguration().update()
                        .manualSelection(format).get();

                builder.abrConfiguration(abrConfig);
            }
        }

        String audioTrackLanguage = selectedAudioTrack != null ? selectedAudioTrack.getLanguage() : null;

        if (audioTrackLanguage != null) {
            builder.preferredAudioLanguage(audioTrackLanguage);
        }

        String subtitleTrackLanguage = selectedSubtitleTrack != null ? selectedSubtitleTrack.getLanguage() : null;
        if (subtitleTrackLanguage != null) {
            builder.preferredTextLanguage(subtitleTrackLanguage);
        }

        return builder.get();
    }

    // Every fatal error has error severity and goes through onPlayerException(), which releases
    // the player.
    private void fireFatalError(int type, String message, Throwable cause, String errorMessage) {
        this.onPlayerException(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, type, message, cause, errorMessage));
    }

    // Holds the config it was made with; setUpRequestModifier() replaces it on each open().
    static final class BaseRequestModifier implements RequestModifier {

        private final PlayerConfig playerConfig;

        BaseRequestModifier(PlayerConfig playerConfig) {
            this.playerConfig = playerConfig;
        }

        @Override
        public Request onRequest(Request request) {
            Bundle headers = null;
            Bundle queries = null;

            // Manifest requests get the content headers and queries, segment requests the segment
            // ones, and other types are passed through unchanged. Header keys overwrite existing
            // values, while query parameters are appended.
            if (request.type == Request.DATA_TYPE_MANIFEST) {
                headers = playerConfig.contentParameters;
                queries = playerConfig.contentQueryParameters;
            } else if (request.type == Request.DATA_TYPE_SEGMENT) {
                headers = playerConfig.segmentParameters;
                queries = playerConfig.segmentQueryParameters;
            }

            // Merge headers & queries from the player config
            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.headers.put(key, headers.getString(key));
                }
            }

            if (queries != null) {
                Uri current = request.getUri();
                Uri.Builder builder = current.buildUpon();

                // appendQueryParameter adds rather than replaces, e.g. ?a=1 plus a=2 gives
                // ?a=1&a=2.
                for (String key : queries.keySet()) {
                    builder.appendQueryParameter(key, queries.getString(key));
                }

                request.setUri(builder.build());
            }

            return request;
        }
    }

    public AbrConfiguration getAbrConfiguration() {
        AbrConfiguration configuration = abrConfiguration.get();

        if (configuration == null) {
            configuration = new AbrConfiguration.Builder().get();
            abrConfiguration.set(configuration);
        }

        return configuration;
    }

    // null is stored as is; the next getAbrConfiguration() then creates a default.
    public void setAbrConfiguration(AbrConfiguration abrConfiguration) {
        this.abrConfiguration.set(abrConfiguration);
    }

    public BufferConfiguration getBufferConfiguration() {
        return bufferConfiguration;
    }

    // The first component whose id() equals the class wins; null if none.
    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> id) {
        for (PlayerControllerPlugin.Component c : playerControllerComponents) {
            if (c.id().equals(id)) {
                return (T) c;
            }
        }

        return null;
    }

    public View getComponentView(int id) {
        return componentViews.get(id);
    }

    // Every VisualComponent is told after each change to componentViews.
    private void notifyVisualComponents() {
        for (PlayerControllerPlugin.Component c : playerControllerComponents) {
            if (c instanceof PlayerControllerPlugin.VisualComponent) {
                PlayerControllerPlugin.VisualComponent visualComponent =
                        (PlayerControllerPlugin.VisualComponent) c;
                visualComponent.onComponentViewsChanged(this);
            }
        }
    }

    /**
     * Clears views which are associated with components from the PlayerController instance.
     */
    public void unsetComponentViews() {
        componentViews.clear();
        notifyVisualComponents();
    }

    /**
     * Sets the component view in the PlayerController instance.
     *
     * @param id        Unique numeric view identifier, like a resource id.
     * @param component View instance to set.
     */
    public void setComponentView(int id, View component) {
        // SparseArray.append() also works when id is not larger than the present keys, and an
        // existing id is overwritten.
        this.componentViews.append(id, component);
        notifyVisualComponents();
    }

    public void unsetComponentView(int id) {
        this.componentViews.remove(id);
        notifyVisualComponents();
    }

    public NetworkConfiguration getNetworkConfiguration() {
        if (networkConfiguration == null) {
            networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
        }

        return networkConfiguration;
    }

    // null falls back to the SDK default, so getNetworkConfiguration() never returns null after
    // this.
    void setNetworkConfiguration(NetworkConfiguration networkConfiguration) {
        this.networkConfiguration = networkConfiguration == null ? SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION : networkConfiguration;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    // The earlier base modifier is removed first, so headers and queries of a previous config are
    // not applied twice.
    void setUpRequestModifier(PlayerConfig playerConfig) {
        // We need to know the extra headers the player config defines
        if (baseRequestModifier != null) {
            this.removeRequestModifier(baseRequestModifier);
        }

        baseRequestModifier = new BaseRequestModifier(playerConfig);
        addRequestModifier(baseRequestModifier);
    }

    public boolean isLoopingEnabled() {
        return loopingEnabled;
    }

    public void setLoopingEnabled(boolean loopingEnabled) {
        this.loopingEnabled = loopingEnabled;
    }

    public Point getVideoSizeFilter() {
        return videoSizeFilter;
    }

    // Public API methods
    public void play() {
        // All public transport calls go through the active delegate, so in SeekMode play() and
        // pause() do not move the player.
        apiDelegate.play();
    }

    public void pause() {
        apiDelegate.pause();
    }

    /**
     * Release the used resources. If you want to play again you have to init the player again.
     * <p>
     * This method is designed to be thread safe.
     */
    public synchronized void release() {
        // Mark as released so that a pending renderer preparation is ignored
        released = true;
        // Repeated calls only set released again, because all further work needs a player.
        px player = this.player.get();

        if (player == null) {
            return;
        }

        Log.i(TAG, "Releasing player");

        PlayerConfig config = this.originalPlayerConfig.get();
        // Read before the config is cleared on the next line.
        boolean preservePlayerViewSurface = config != null && config.preservePlayerViewSurface;

        // Without a config, isTunnelingEnabled() and isHdPlaybackEnabled() return false until the
        // next open().
        this.originalPlayerConfig.set(null);
        this.mediaSource = null;
        this.waitingForContentFinished = false;
        this.seeking = false;
        selectedVideoTrackBeforeSpeedChange = null;
        selectedAudioTrackBeforeSpeedChange = null;

        // The wrapper outlives the session; only its delegate is dropped.
        this.bandwidthMeterWrapper.setDelegate(null);

        AnalyticsSession analyticsSession = this.analyticsSession.get();
        if (analyticsSession != null) {
            analyticsSession.stop();
            this.analyticsSession.set(null);
        }

        // The next session starts analytics at preparation unless its config says otherwise.
        analyticsSessionType = 0;

        mainHandler.removeCallbacks(updateProgressAction);

        // The catch-up poll is removed only when the stream is live with catch-up configured;
        // catchupActionPosted is reset in every case.
        if (isLive() && getLiveConfiguration().catchupConfiguration.type
                != CatchupConfiguration.Type.NONE) {
            mainHandler.removeCallbacks(catchupLiveEdgeAction);
        }

        catchupActionPosted = false;

        // Release the player
        player.b(exoPlayerEventListener);
        player.a();
        this.player.set(null);
        this.adLoader.set(null);

        renderers.clear();
        subtitlesStyleObserver = null;

        // Without preservePlayerViewSurface the ad frame leaves the view and the surface is
        // removed; with it, the current surface becomes pendingSurface so the next onRenderers()
        // reattaches it.
        if (playerView != null) {
            if (!preservePlayerViewSurface) {
                // There might be ads state view
                if (adHelper.adViewProvider != null) {
                    playerView.getRootView().removeView(adHelper.adViewProvider.frameLayout);
                    // Make sure we recreate it next time again
                    adViewProvider = null;
                }

                playerView.removeSurface();
                surface = null;
            } else if (surface != null) {
                Log.d(TAG, "Preserving player view surface");
                pendingSurface = surface;
            }
        }

        // A fresh model also drops sideloaded subtitles; the next open() adds the config's ones
        // again.
        playerModel = new PlayerModel();
        playerListeners.firePlayerModelChanged();

        this.trackSelector.set(null);
        // Forgets explicit play and pause, so the next config's autoPlay applies.
        this.playWhenReady = null;

        // Period listeners get a null period only if a period had been reported.
        if (currentPeriodIndex != -1) {
            currentPeriodIndex = -1;

            if (!playerListeners.getTimelineListeners().isEmpty()) {
                playerListeners.firePeriodChanged(null);
            }
        }

        // Each DRM manager is closed before the list is emptied.
        for (DrmLicenseManager dm : this.drmLicenseManagers) {
            dm.close();
        }

        this.drmLicenseManagers.clear();
        // Moves to Idle after teardown; from every other state this is accepted, and from Idle it
        // does nothing.
        maybeChangePlayerState(State.Idle);
        // The next session builds a new load control from the current buffer configuration.
        this.loadControl.set(null);
        // The DASH listener is removed here as well as in setupDashCallback().
        DashCallbackListener dashCallbackListener = this.dashCallbackListener.get();

        if (dashCallbackListener != null) {
            removeMetadataListener(dashCallbackListener);
            this.dashCallbackListener.set(null);
        }

        // Release listeners hear about it only after all session state is gone.
        playerListeners.fireOnRelease(this);
    }

    public State getPlayerState() {
        return playerState;
    }

    /**
     * Seek to the given position in microseconds.
     */
    public void setPosition(long offset) {
        setPosition(offset, true);
    }

    // The offset is in microseconds and the delegate converts it. Without a player the call is
    // dropped, so a start position before preparation must come from the config.
    public void setPosition(long offset, boolean reportToAnalytics) {
        px player = this.player.get();

        if (player == null) {
            return;
        }

        Log.i(TAG, "Seek to position " + offset);

        seeking = true;
        // Listeners hear about the seek before analytics and before the delegate acts.
        playerListeners.fireSeekTo(offset);

        AnalyticsSession analytics = this.analyticsSession.get();

        if (reportToAnalytics && analytics != null) {
            analytics.seekStart(offset);
            analyticsSeekRequested = true;
        }

        // As we are now seeking we don't need to suspend any operation as this will be done implicitly
        waitingForContentFinished = false;

        apiDelegate.setPosition(offset);

        // With player.b() true analytics starts now; otherwise the start waits for the next
        // play().
        if (player.b()) {
            analyticsSessionType = 0;
            maybeStartAnalyticsSessions();
        } else {
            // The analytics session is started with the next play call
            analyticsSessionType = 1;
        }
    }

    /**
     * Seek forward or backward from the current playback position.
     *
     * @param timeOffsetUs Time offset.
     */
    public void seekWith(long timeOffsetUs) {
        // Clamps to 0 and, when a duration is known, to it; e.g. 5_000_000 us with offset
        // -8_000_000 seeks to 0, and 95_000_000 plus 10_000_000 with duration 100_000_000 seeks to
        // 100_000_000.
        long currentPositionUs = getPosition();
        long seekPositionUs = currentPositionUs + timeOffsetUs;
        long duration = getDuration();
        if (seekPositionUs < 0) {
            seekPositionUs = 0;
        } else {
            // A negative duration, as reported without one, leaves the upper end open.
            if ((duration >= 0) && (seekPositionUs > duration)) {
                seekPositionUs = duration;
            }
        }

        setPosition(seekPositionUs);
    }

    /**
     * Returns the current playback position in microseconds.
     *
     * @return the current playback position
     */
    public long getPosition() {
        // Without a player the config's start position is returned, so callers see where playback
        // will begin.
        px player = this.player.get();
        if (player == null) {
            PlayerConfig playerConfig = originalPlayerConfig.get();
            return playerConfig != null ? playerConfig.positionUs : 0;
        }
        long position = player.g() * 1000;
        return position >= 0 ? position : 0; // Handle the ExoPlayer position = -1 edge case
    }

    // Same fallback as getPosition(); the player's f() value is scaled to microseconds and clamped
    // at 0.
    public long getPositionInPeriod() {
        px player = this.player.get();
        if (player == null) {
            PlayerConfig playerConfig = originalPlayerConfig.get();
            return playerConfig != null ? playerConfig.positionUs : 0;
        }
        long positionInPeriod = player.f() * 1000;

        return positionInPeriod >= 0 ? positionInPeriod : 0;
    }

    // In microseconds; -1 without a player or when a_5() is negative.
    public long getDuration() {
        px player = this.player.get();
        if (player == null) return -1;
        long duration = player.a_5();
        return duration >= 0 ? duration * 1000 : -1;
    }

    public float getSpeed() {
        return playbackSpeed;
    }

    // Speed 1 leaves trickplay mode and any other value enters it. getSpeed() then holds what the
    // delegate recorded, e.g. 2 in DECODER mode, which disables DASH callbacks unless the
    // configuration keeps them.
    public void setSpeed(float speed) {
        trickplayConfiguration.speed = speed;
        enableTrickplayMode(speed != 1.0F);

        DashCallbackListener dashCallbackListener = this.dashCallbackListener.get();
        if (dashCallbackListener != null) {
            // DASH event callbacks stay enabled at normal speed or if the trickplay
            // configuration asks to keep them enabled
            dashCallbackListener.setEnabled(getSpeed() == 1.0f
                    || trickplayConfiguration.keepDashEventCallbackEnabled);
        }
    }

    public boolean isSeeking() {
        return seeking;
    }

    // Stored even without a player; onRenderers() applies a value other than 1 once the player
    // exists.
    public void setVolume(float volume) {
        this.volume = volume;

        px exoPlayer = this.player.get();
        if (exoPlayer == null) {
            return;
        }

        // Only renderers of the audio track type get the volume message.
        for (qo r : renderers) {
            // Only audio renderers get the volume message.
            if (r.getTrackType() == C.TRACK_TYPE_AUDIO) {
                exoPlayer.a(r).a(2).a(Float.valueOf(volume)).a_7();
            }
        }
    }

    public float getVolume() {
        return volume;
    }

    // Stores the surface and, with a player, sends it to each video renderer; a null surface
    // blocks until those messages are handled. Without a player the surface waits in
    // pendingSurface.
    public void setSurface(Surface surface) {
        px exoPlayer = this.player.get();
        this.surface = surface;

        if (exoPlayer != null) {
            List<qn> messages = new ArrayList<>();

            for (qo r : renderers) {
                if (r.getTrackType() == C.TRACK_TYPE_VIDEO) {
                    messages.add(exoPlayer.a(r).a(1).a(surface).a_7());
                }
            }

            // Wait until the surface is detached before returning
            if (surface == null) {
                try {
                    for (qn message : messages) {
                        message.c();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
            }

            // Clearing the parameter makes the next line reset pendingSurface once the player has
            // the surface.
            surface = null;
        }

        pendingSurface = surface;
    }

    /**
     * After calling pause() or after having buffered your first data it will report with which bitrate it would
     * be best to stream for this device.
     *
     * @return the current best bitrate estimate in bits/sec.
     */
    public long getBitrateEstimate() {
        return bandwidthMeterWrapper.getBitrateEstimate();
    }

    public PlayerListeners getPlayerListeners() {
        return this.playerListeners;
    }

    /**
     * Sets the secondary display mode of the player.
     *
     * @param secondaryDisplay target secondary display state
     */
    public void setSecondaryDisplay(int secondaryDisplay) {
        // Read by onDisplayInfoChanged() and saved by saveState().
        this.secondaryDisplay = secondaryDisplay;
    }

    public int getSecondaryDisplay() {
        return this.secondaryDisplay;
    }

    // The SDK-wide store, shared by every controller; ViewLoader checks offline ids against it.
    public static KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    // null falls back to the SDK default; the filter goes to the selector now if one exists, and
    // otherwise at the next preparation.
    public void setMaxVideoSizeFilter(Point maxVideoSizeFilter) {
        if (maxVideoSizeFilter == null) {
            maxVideoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;
        }
        this.videoSizeFilter = maxVideoSizeFilter;
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null) {
            trackSelector.setVideoMaxResolution(maxVideoSizeFilter.x, maxVideoSizeFilter.y);
        }
    }

    /**
     * Get this player's available audio tracks
     *
     * @return a list of audio tracks.
     */
    public List<AudioTrack> getAudioTracks() {
        return playerModel.getAudioTracks();
    }

    public List<VideoTrack> getVideoTracks() {
        return playerModel.getVideoTracks();
    }

    /**
     * @return a list containing available {@link VideoTrackQuality}s for the currently active {@link VideoTrack}.
     */
    public List<VideoTrackQuality> getVideoQualities() {
        // Empty when no video track is selected.
        VideoTrack videoTrack = getVideoTrack();

        if (videoTrack == null) {
            return Collections.emptyList();
        } else {
            return videoTrack.getQualities();
        }
    }

    /**
     * @return the currently playing {@link VideoTrackQuality}.
     */
    public VideoTrackQuality getVideoQuality() {
        // Comes from the model, which videoFormatChange() updates.
        return playerModel.getCurrentVideoQuality();
    }

    public VideoTrack getVideoTrack() {
        return this.selectedVideoTrack;
    }

    // Ignored without a session or while an ad plays. ABR settings stay as they are, unlike the
    // two-argument variant, which also sets a manual quality.
    public void setVideoTrack(VideoTrack videoTrack) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();

        if (trackSelector == null || adInterfaceImpl.isPlaying()) {
            return;
        }

        trackSelector.setOldModel(playerModel);
        trackSelector.setVideoTrackOverride(videoTrack);
        this.selectedVideoTrack = videoTrack;
    }

    public void setVideoTrack(VideoTrack videoTrack, VideoTrackQuality videoTrackQuality) {
        setVideoTrack(videoTrack, videoTrackQuality, false);
    }

    // With abrEnabled, the quality's index in the track becomes ABR's initial selection (-1 if
    // absent); otherwise the quality's format becomes the manual selection, or null clears it.
    // E.g. the trick mode path passes index 2 of a three-quality track as the ABR start.
    private void setVideoTrack(VideoTrack videoTrack, VideoTrackQuality videoTrackQuality, boolean abrEnabled) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();

        if (trackSelector == null || adInterfaceImpl.isPlaying()) {
            return;
        }

        AbrConfiguration.Builder updateBuilder = getAbrConfiguration().update();

        if (abrEnabled) {
            int qualityIndex = videoTrack.getQualities().indexOf(videoTrackQuality);
            updateBuilder.initialTrackSelection(qualityIndex == -1 ? -1 : qualityIndex, false);
        } else {
            updateBuilder.manualSelection(videoTrackQuality == null ? null : videoTrackQuality.getFormat());
        }

        setAbrConfiguration(updateBuilder.get());

        trackSelector.setOldModel(playerModel);
        trackSelector.setVideoTrackOverride(videoTrack);

        this.selectedVideoTrack = videoTrack;
    }

    public AudioTrack getAudioTrack() {
        return this.selectedAudioTrack;
    }

    // Ignored without a session or while an ad plays; the selector gets the current model before
    // the override.
    public void setAudioTrack(AudioTrack audioTrack) {
        ExtendedTrackSelector selector = this.trackSelector.get();

        if (selector == null || adInterfaceImpl.isPlaying()) {
            return;
        }

        selector.setOldModel(playerModel);
        selector.setAudioTrackOverride(audioTrack);
        this.selectedAudioTrack = audioTrack;
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }

    public SubtitleTrack getSubtitleTrack() {
        return this.selectedSubtitleTrack;
    }

    // Same gating as the audio setter; a null track is passed to the selector as the override.
    public void setSubtitleTrack(SubtitleTrack subtitleTrack) {
        ExtendedTrackSelector selector = this.trackSelector.get();

        if (selector == null || adInterfaceImpl.isPlaying()) {
            return;
        }

        selector.setOldModel(playerModel);
        selector.setSubtitleTrackOverride(subtitleTrack);
        this.selectedSubtitleTrack = subtitleTrack;
    }

    public List<ThumbnailDataTrack> getThumbnailTracks() {
        return playerModel.getThumbnailDataTracks();
    }

    public SubtitlesStyle getSubtitlesStyle() {
        return subtitlesStyle;
    }

    // Kept even without an observer, so onRenderers() can apply it later.
    public void setSubtitlesStyle(SubtitlesStyle subtitlesStyle) {
        this.subtitlesStyle = subtitlesStyle;

        if (this.subtitlesStyleObserver != null) {
            this.subtitlesStyleObserver.onStyleChange(subtitlesStyle);
        }
    }

    // -1 until a load control with an allocator exists.
    public int getBufferSizeBytes() {
        BranovexLoadControl loadControl = this.loadControl.get();

        if (loadControl == null || loadControl.getAllocator() == null) {
            return -1;
        }

        return loadControl.getAllocator().a();
    }

    // Same -1 rule; the target size comes from the load control itself.
    public int getMaxBufferSizeBytes() {
        BranovexLoadControl loadControl = this.loadControl.get();

        if (loadControl == null || loadControl.getAllocator() == null) {
            return -1;
        }

        return loadControl.getTargetBufferSize();
    }

    public long getBufferSizeTime() {
        px player = this.player.get();

        if (player == null) {
            return 0; // should only be called when player is ready
        }

        // E.g. d_3() of 12000 at position 10_000_000 us gives 2_000_000 us.
        return player.d_3() * 1000 - getPosition(); // buffered time ahead of the current playback position
    }

    // The player's e() value scaled by 1000; 0 without a player.
    public long getBackBufferTime() {
        px player = this.player.get();

        if (player == null) {
            return 0; // should only be called when player is ready
        }

        return player.e() * 1000;
    }

    // false without a config, so before open() and after release().
    public boolean isHdPlaybackEnabled() {
        PlayerConfig playerConfig = originalPlayerConfig.get();

        if (playerConfig == null) {
            return false;
        }

        DrmConfiguration drmConfiguration = playerConfig.drmConfiguration;
        // We pass the drm configuration in order to know if we should permit hd-playback when using DRM
        return SelectorUtils.isHdPlaybackEnabled(hdContentFilter, drmConfiguration);
    }

    /**
     * Sets the HD content filter.
     *
     * @param value determine if the video content should be decoded in HD.
     */
    public void setHdPlaybackEnabled(int value) {
        // Only stored here; it takes effect when the next session's selector is set up.
        this.hdContentFilter = value;
    }

    public boolean isTunnelingEnabled() {
        PlayerConfig config = originalPlayerConfig.get();
        if (config == null) {
            return false;
        }
        return config.enableTunneling;
    }

    // An explicit play() or pause() since the last release wins over the config's autoPlay.
    public boolean isPlayWhenReady() {
        PlayerConfig config = originalPlayerConfig.get();

        if (playWhenReady != null) {
            return playWhenReady;
        }

        return config != null && config.autoPlay;
    }

    public void setSourceSelector(SourceSelector sourceSelector) {
        this.sourceSelector = sourceSelector;
    }

    SourceSelector getSourceSelector() {
        return this.sourceSelector;
    }

    /**
     * A variant of {@link #setPosition(long)} which takes the period-relative position in microseconds.
     *
     * @param positionUs a value in microseconds.
     */
    public void setPositionInPeriod(long positionUs) {
        // Converts a period-relative target using the current gap between the two positions; e.g.
        // position 70_000_000, in-period 40_000_000 and target 45_000_000 seek to 75_000_000.
        long periodPositionUs = getPositionInPeriod();
        long offset = positionUs - periodPositionUs;

        setPosition(getPosition() + offset);
    }

    // null falls back to the SDK default; a running load control is updated as well.
    public void setBufferConfiguration(BufferConfiguration bufferConfiguration) {
        if (bufferConfiguration == null) {
            bufferConfiguration = SdkConsts.DEFAULT_BUFFER_CONFIGURATION;
        }

        this.bufferConfiguration.apply(bufferConfiguration);

        BranovexLoadControl loadControl = this.loadControl.get();

        if (loadControl != null) {
            loadControl.updateBudderConfiguration(bufferConfiguration);
        }
    }

    // null keeps the current configuration but still reapplies it through updateTrickplayMode().
    public void setTrickplayConfiguration(TrickplayConfiguration trickplayConfiguration) {
        if (null != trickplayConfiguration) {
            this.trickplayConfiguration = trickplayConfiguration;
        }

        updateTrickplayMode();
    }

    public TrickplayConfiguration getTrickplayConfiguration() {
        return trickplayConfiguration;
    }

    public LiveConfiguration getLiveConfiguration() {
        return liveConfiguration;
    }

    // null falls back to the SDK default; the values are copied into the existing instance.
    public void setLiveConfiguration(LiveConfiguration liveConfiguration) {
        if (liveConfiguration == null) {
            liveConfiguration = SdkConsts.DEFAULT_LIVE_CONFIGURATION;
        }

        this.liveConfiguration.apply(liveConfiguration);
    }

    // Only records the speed; the player's speed is set by the delegates and catch-up.
    private void setPlaybackSpeed(float playbackSpeed) {
        if (this.playbackSpeed != playbackSpeed) {
            Log.d(TAG, "Setting playback speed: " + playbackSpeed);
            this.playbackSpeed = playbackSpeed;
        }
    }

    /**
     * Enable or disable all renderers for the specified track type.
     *
     * @param selector  the track selector to update
     * @param renderers the renderers of the player
     * @param trackType the track type of the renderers
     * @param enable    whether the renderers are enabled
     */
    private void setRenderersEnabled(final ExtendedTrackSelector selector, final List<qo> renderers,
                                     @TrackType final int trackType, final boolean enable) {
        final List<Integer> indices;

        // Disabling collects the index of every renderer of that type, e.g. types [0, 1, 1, 2]
        // with trackType 1 give [1, 2]; enabling passes null instead of a list.
        if (!enable) {
            indices = new ArrayList<>();

            for (int i = 0; i < renderers.size(); i++) {
                qo r = renderers.get(i);

                if (r.getTrackType() == trackType) {
                    indices.add(i);
                }
            }
        } else {
            indices = null;
        }

        // The selector gets the current model before the change, as in the track setters.
        selector.setOldModel(playerModel);
        selector.setDisabledRendererIndices(indices);
    }

    // Created once and kept until destroy().
    public wa getMediaCodecSelector() {
        if (mediaCodecSelector == null) {
            mediaCodecSelector = new DefaultMediaCodecSelector();
        }

        return mediaCodecSelector;
    }

    // Each call wraps the current data source factory with the given request type, the modifier
    // list and the network configuration.
    DataSourceFactory getModifierDataSourceFactory(int dataType) {
        return new ModifierDataSourceFactory(getDataSourceFactory(), dataType, requestModifiers, getNetworkConfiguration());
    }

    // One source per track, with a format built from the track's id, MIME type and language and
    // TextTrackMetadata holding URL and name. Downloads use segment-type request modifiers.
    private List<ye> getSideloadedSubtitleMediaSources(List<SubtitleTrack> sideloadedSubtitleTracks) {
        List<ye> mediaSources = new ArrayList<>();

        for (SubtitleTrack subtitleTrack : sideloadedSubtitleTracks) {
            qc format = qc.a(subtitleTrack.getId(),
                    subtitleTrack.getMimeType(), null, -1, 0, subtitleTrack.getLanguage(), -1, null);
            TextTrackMetadata metadata = new TextTrackMetadata(subtitleTrack.getUrl(), subtitleTrack.getName());
            format = format.a(new wd(metadata));
            ye mediaSource = new yr(Uri.parse(subtitleTrack.getUrl()),
                    getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT),
                    format, C.TIME_UNSET);
            mediaSources.add(mediaSource);
        }

        return mediaSources;
    }

    private ye maybeCreateAdsMediaSource(ye mediaSource, AdRequest adRequest) {
        AdLoader adLoader = this.adLoader.get();

        if (adLoader == null) {
            int providerIndex = 0;

            // Providers are asked in order until one returns a loader.
            while (providerIndex < Adverts.getProviders().size() && adLoader == null) {
                // Create it now
                adLoader = ((AdProvider) Adverts.getProviders().get(providerIndex)).createAdLoader(adRequest);
                providerIndex++;
            }

            this.adLoader.set(adLoader);
        }

        if (adLoader == null) {
            return mediaSource;
        }

        // The ad frame is attached to the view only the first time this controller gets an ad view
        // provider.
        if (this.adViewProvider == null) {
            this.adViewProvider = adHelper.getAdViewProvider();
            if (playerView != null) {
                playerView.getRootView().addView(adViewProvider.frameLayout);
            }
        }

        return new yx(mediaSource, getDataSourceFactory(), adLoader, this.adViewProvider);
    }

    // Skipped during an ad. Finished and Pausing report once; Playing reports and reposts itself,
    // e.g. every 1000 ms while playback runs.
    private void maybeReportContentPosition(State playerState) {
        px player = PlayerController.this.player.get();

        if (adHelper.adStarted()) {
            return;
        }

        switch (playerState) {
            case Playing:
                playerListeners.firePlaybackPositionChanged(player != null ?
                        player.g() : 0);
                // While Playing this reschedules itself every 1000 ms. A pending callback is
                // replaced, so only one poll is scheduled at a time.
                mainHandler.removeCallbacks(updateProgressAction);
                mainHandler.postDelayed(updateProgressAction,
                        PLAYBACK_POSITION_POLLING_INTERVAL_MS);
                break;
            case Finished:
            case Pausing:
                playerListeners.firePlaybackPositionChanged(player != null ?
                        player.g() : 0);
                break;
            default:
                break;
        }
    }

    // Starts only with both a session and metadata; a session without metadata logs a warning, and
    // neither present is silent.
    private void maybeStartAnalyticsSessions() {
        AnalyticsSession analyticsSession = this.analyticsSession.get();
        AnalyticsMetaData metaData = getAnalyticsMetaData();

        if (metaData == null) {
            if (analyticsSession != null) {
                Log.w(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
                Crashlog.log(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
            }
        } else if (analyticsSession != null) {
            analyticsSession.start(this, metaData);
        }
    }

    // Returns false without a config. Keys written here sit next to those PlayerConfig.save()
    // writes, and open(Bundle) reads back the display, HD and looping keys.
    public boolean saveState(Bundle bundle) {
        PlayerConfig playerConfig = getPlayerConfig();

        if (playerConfig == null) {
            return false;
        }

        playerConfig.save(bundle);

        bundle.putInt("INTENT_HD_CONTENT_FILTER", this.hdContentFilter);
        bundle.putInt("INTENT_SECONDARY_DISPLAY", this.secondaryDisplay);
        bundle.putBoolean("INTENT_ENABLE_LOOPING", isLoopingEnabled());
        bundle.putParcelable("INTENT_BUFFER_CONFIGURATION", getBufferConfiguration());
        bundle.putParcelable("INTENT_LIVE_CONFIGURATION", getLiveConfiguration());

        // Creates the default data source factory if none exists yet.
        DataSourceFactory dataSourceFactory = getDataSourceFactory();
        Map<String, String> queryHeaders = dataSourceFactory.getQueryParameter();

        // Only non-empty maps are written.
        if (queryHeaders.size() > 0) {
            Bundle queryBundle = new Bundle();

            for (Map.Entry<String, String> item : queryHeaders.entrySet()) {
                queryBundle.putString(item.getKey(), item.getValue());
            }

            bundle.putBundle("INTENT_QUERY_PARAMS_BUNDLE", queryBundle);
        }

        Map<String, String> headerParameters = dataSourceFactory.getHeaderParameter();

        if (headerParameters.size() > 0) {
            Bundle headerBundle = new Bundle();

            for (Map.Entry<String, String> item : headerParameters.entrySet()) {
                headerBundle.putString(item.getKey(), item.getValue());
            }

            bundle.putBundle("INTENT_HEADER_PARAMS_BUNDLE", headerBundle);
        }

        saveSideloadedSubtitleTracks(bundle, playerModel.getSideloadedSubtitleTracks());

        bundle.putParcelable("INTENT_ABR_CONFIGURATION", getAbrConfiguration());

        AnalyticsMetaData analyticsMetaData = getAnalyticsMetaData();

        if (analyticsMetaData != null) {
            bundle.putParcelable("INTENT_ANALYTICS_DATA", analyticsMetaData);
        }

        return true;
    }

    // Tracks whose URL matches one of the config's sideloaded tracks are skipped; e.g. one config
    // subtitle plus one from addSubtitleTrack() saves only the second. saveState() only calls this
    // once getPlayerConfig() has confirmed a config exists.
    private void saveSideloadedSubtitleTracks(Bundle bundle, List<SubtitleTrack> subtitleTracks) {
        if (subtitleTracks.size() > 0) {
            ArrayList<Bundle> subtitleBundleList = new ArrayList<>();

            for (SubtitleTrack subtitleTrack : subtitleTracks) {
                // The config's own sideloaded tracks are saved by PlayerConfig.save already.
                boolean inConfig = false;
                for (SideloadedTrack sideloadedTrack : originalPlayerConfig.get().sideloadedTracks) {
                    inConfig |= sideloadedTrack.url.equals(subtitleTrack.getUrl());
                }
                if (inConfig) {
                    continue;
                }
                Bundle subtitleBundle = new Bundle();
                subtitleBundle.putString("INTENT_SUBTITLE_URL", subtitleTrack.getUrl());
                subtitleBundle.putString("INTENT_SUBTITLE_MIME_TYPE", subtitleTrack.getMimeType());
                subtitleBundle.putString("INTENT_SUBTITLE_LANGUAGE", subtitleTrack.getLanguage());
                subtitleBundle.putString("INTENT_SUBTITLE_NAME", subtitleTrack.getName());
                subtitleBundleList.add(subtitleBundle);
            }

            bundle.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subtitleBundleList);
        }
    }

    public void scanComponentViews(ViewGroup rootView) {
        for (PlayerControllerPlugin.Component c : playerControllerComponents) {
            if (c instanceof PlayerControllerPlugin.VisualComponent) {
                PlayerControllerPlugin.VisualComponent visualComponent =
                        (PlayerControllerPlugin.VisualComponent) c;
                Collection<Pair<Integer, View>> componentViews =
                        visualComponent.scanComponentViews(rootView);

                if (componentViews != null) {
                    for (Pair<Integer, View> componentView : componentViews) {
                        // Views found by a later component overwrite earlier ones with the same
                        // id.
                        this.componentViews.put(componentView.first, componentView.second);
                    }
                }
            }
        }

        notifyVisualComponents();
    }

    // Moves each listener kind to the other controller in turn, then clears this hub; kinds
    // without a loop here are dropped by clear().
    public void movePlayerListeners(PlayerController controller) {
        if (controller == null) {
            return;
        }

        PlayerListeners listeners = getPlayerListeners();
        PlayerListeners otherListeners = controller.getPlayerListeners();

        // We simply move all listeners to the other player
        for (PlayerListener listener : listeners.getPlayerListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (StreamingEventListener listener : listeners.getStreamingEventListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (DrmEventListener listener : listeners.getDrmEventListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (MetadataListener listener : listeners.getMetadataListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (PlayerControllerListener listener : listeners.getPlayerControllerListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (AdInterface.Listener listener : listeners.getAdsListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (TrackSelectionListener listener : listeners.getTrackSelectionListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (FormatChangeListener listener : listeners.getFormatChangeListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (aeo listener : listeners.getTransferListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        for (VideoRendererListener listener : listeners.getVideoRendererListeners()) {
            listeners.removeListener(listener);
            otherListeners.addListener(listener);
        }

        listeners.clear();
    }

    // window.b_3 scaled by 1000 when it is set, otherwise -1.
    public long getLiveStartTime() {
        px player = this.player.get();

        if (player != null) {
            qt currentTimeline = player.a_7();

            if (!currentTimeline.a()) {
                qt.b window = new qt.b();
                currentTimeline.a(player.f_3(), window);

                if (window.b_3 != C.TIME_UNSET) {
                    return window.b_3 * 1000;
                }
            }
        }

        return -1;
    }

    // window.c() of the current window, the same value onTimelineChanged() reports as the seek
    // range end; C.TIME_UNSET without a player or when the timeline's a() is true.
    public long getSeekRangeEndUs() {
        px player = this.player.get();

        if (player != null) {
            qt currentTimeline = player.a_7();

            if (!currentTimeline.a()) {
                qt.b window = new qt.b();
                currentTimeline.a(player.f_3(), window).d();
                return window.c();
            }
        }

        return C.TIME_UNSET;
    }

    // window.e returned unscaled when set, otherwise -1.
    public long getWindowPositionInFirstPeriod() {
        px player = this.player.get();

        if (player != null) {
            qt currentTimeline = player.a_7();

            if (!currentTimeline.a()) {
                qt.b window = new qt.b();
                currentTimeline.a(player.f_3(), window);

                if (window.e != C.TIME_UNSET) {
                    return window.e;
                }
            }
        }

        return -1L;
    }

    // player.b() true and c_2() other than 4.
    public boolean isPlaying() {
        px player = this.player.get();
        return player != null && player.b() && player.c_2() != 4;
    }

    // The track only reaches playback through the media source of the next preparation, because
    // subtitles are merged in createContentMediaSource().
    public void addSubtitleTrack(String url, String mimeType, String language, String label) {
        SubtitleTrack subtitleTrack = new SubtitleTrack();
        subtitleTrack.setUrl(url);
        subtitleTrack.setMimeType(mimeType);
        subtitleTrack.setLanguage(language);
        subtitleTrack.setName(label);

        addSubtitleTrack(subtitleTrack);
    }

    private void addSubtitleTrack(SubtitleTrack subtitleTrack) {
        subtitleTrack.setSideloaded(true);
        playerModel.addSubtitleTrack(subtitleTrack);
    }

    // Thumbnail tracks survive later track selections only when sideloaded; see
    // migrateFromPlayerModel().
    public void addThumbnailTrack(ThumbnailDataTrack thumbnailDataTrack) {
        playerModel.addThumbnailTrack(thumbnailDataTrack);
    }

    // player.a_6() true and, for a zw manifest, its b_3 false; false without a player.
    public boolean isLive() {
        px player = this.player.get();

        boolean dynamicManifest = false;

        if (player != null) {
            Object manifest = player.a_8();

            if (manifest instanceof zw) {
                zw mediaManifest = (zw) manifest;

                dynamicManifest = mediaManifest.b_3;
            }

            return (player.a_6() && !dynamicManifest);
        }
        return false;
    }

    // C.TIME_UNSET unless the stream is live and a media source exists.
    public long getLiveEdgeUs(boolean current) {
        if (mediaSource != null && isLive()) {
            return mediaSource.a(current);
        }
        return C.TIME_UNSET;
    }

    public long getLiveEdgeUs() {
        return getLiveEdgeUs(true);
    }

    // The player's d_3() value scaled by 1000; 0 without a player.
    public long getPreBufferTime() {
        px player = this.player.get();

        return player == null ? 0 : player.d_3() * 1000;
    }

    /**
     * Class which is used as our internal AdInterface implementation
     */
    final class AdInterfaceImpl implements AdInterface {

        private AdInterfaceImpl() {
        }

        /**
         * AdHelper ignores a second start while an ad is active.
         */
        @Override
        public void adStarted(Ad ad) {
            adHelper.adStarted(ad);
        }

        @Override
        public void adCompleted() {
            adHelper.adCompleted();
        }

        @Override
        public void addAdListener(Listener adListener) {
            playerListeners.addListener(adListener);
        }

        @Override
        public void removeAdListener(Listener adListener) {
            playerListeners.removeListener(adListener);
        }

        /**
         * 0 unless player.d() is true; otherwise c_3() scaled by 1000 and clamped at 0.
         */
        @Override
        public long getPosition() {
            px exoPlayer = player.get();

            return (exoPlayer == null || !exoPlayer.d()) ? 0
                    : Math.max(1000 * exoPlayer.c_3(), 0);
        }

        /**
         * Needs an ad loader, a player and player.d(); the track and quality setters return early
         * while this is true.
         */
        @Override
        public boolean isPlaying() {
            px exoPlayer = player.get();

            return adLoader.get() != null && exoPlayer != null && exoPlayer.d();
        }
    }

    // Created in the constructor, so they exist before any session starts.
    private final AdInterfaceImpl adInterfaceImpl;
    private final AdHelper adHelper;
    private final AdClientInterfaceImpl adClientInterfaceImpl;

    // Exposes the one FrameLayout as the ad container, with no overlay views.
    final class AdViewProviderImpl implements yw.a {

        FrameLayout frameLayout;

        AdViewProviderImpl(FrameLayout frameLayout) {
            this.frameLayout = frameLayout;
        }

        public ViewGroup getAdViewGroup() {
            return frameLayout;
        }

        public View[] getAdOverlayViews() {
            return new View[0]; // No overlay views
        }
    }

    // A non-null ad means an ad is running, and content position reporting pauses. Its own
    // updateProgressAction is separate from the controller's field of the same name.
    final class AdHelper {
        private Ad ad;
        private AdViewProviderImpl adViewProvider;

        private AdHelper() {
        }

        /**
         * A repeated start while an ad is active is ignored, and a null ad leaves the helper idle.
         */
        private void adStarted(Ad ad) {
            if (adStarted()) {
                return;
            }

            this.ad = ad;

            if (ad != null) {
                // Lets inform the analytics session about the new conditions
                // being the start of an ad
                AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();

                if (analyticsSession != null) {
                    analyticsSession.adStart(ad.streamType, ad.playerType, ad.position);
                }

                playerListeners.fireOnAdStarted(ad);

                // Now we have to maybe start position reporting in order to fire events
                // regarding playback position
                if (ad.durationMs != C.TIME_UNSET) {
                    // Start update of any duration item
                    playerListeners.fireOnAdSetPlaybackPosition(0);
                    // This resolves to AdHelper's own updateProgressAction, which shadows the
                    // controller's field, so the ad position poll starts here.
                    mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
                }
            }
        }

        /**
         * Cancels the ad poll, reports the ad's full duration as its final position, and resumes
         * content reporting unless ad.position is 2.
         */
        private void adCompleted() {
            if (adStarted()) {
                mainHandler.removeCallbacks(updateProgressAction);

                AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();

                if (analyticsSession != null) {
                    analyticsSession.adStop();
                }

                boolean postroll = false;

                if (ad != null) {
                    postroll = ad.position == 2;

                    if (ad.durationMs != C.TIME_UNSET) {
                        playerListeners.fireOnAdSetPlaybackPosition(ad.durationMs);
                    }

                    ad = null;
                }

                playerListeners.fireOnAdCompleted();

                if (!postroll) {
                    maybeReportContentPosition(getPlayerState());
                }
            }
        }

        /**
         * Created once with the SDK context and sized to fill its parent; release() removes it
         * from the view but keeps the instance.
         */
        private AdViewProviderImpl getAdViewProvider() {
            if (this.adViewProvider == null) {
                FrameLayout frameLayout = new FrameLayout(PlayerSDK.getContext());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                this.adViewProvider = new AdViewProviderImpl(frameLayout);
            }

            return this.adViewProvider;
        }

        private boolean adStarted() {
            return ad != null;
        }

        private final Runnable updateProgressAction = new Runnable() {
            @Override
            public void run() {
                maybeReportAdsPosition();
            }
        };

        /**
         * Needs an ad loader and a player. While player.d() is true, state 3 starts the loader's
         * current ad and 4 completes it; while d() is false, states 3 and 2 complete any running
         * ad.
         */
        private void maybeChangeAdsState(int playbackState, boolean playWhenReady) {
            px player = PlayerController.this.player.get();
            AdLoader adLoader = PlayerController.this.adLoader.get();

            if (adLoader == null || player == null) {
                return;
            }

            if (player.d()) {
                // Make sure we are in a correct state
                if (playbackState == 3) {
                    adStarted(adLoader.getCurrentAd());
                } else if (playbackState == 4) {
                    adCompleted();
                }
            } else if (playbackState == 3 || playbackState == 2) {
                adCompleted();
            }
        }

        private void maybeChangeAdsState(int discontinuityReason) {
            px player = PlayerController.this.player.get();

            if (player == null) {
                return;
            }

            // Only discontinuity reason 3 changes the ad state, chosen by player.d() as above.
            if (discontinuityReason == 3) {
                AdLoader adLoader = PlayerController.this.adLoader.get();

                if (adLoader != null) {
                    if (player.d()) {
                        adStarted(adLoader.getCurrentAd());
                    } else {
                        adCompleted();
                    }
                }
            }
        }

        /**
         * streamType 1 reports c_3() while player.d() is true; streamType 0 reports c_3() minus
         * positionMs when that is set. A result of -1 ends the chain; e.g. streamType 0 with
         * positionMs 30000 and c_3() 42000 reports 12000 and polls again in 1000 ms.
         */
        private void maybeReportAdsPosition() {
            Ad ad = this.ad;
            px player = PlayerController.this.player.get();
            long playbackTime = -1L;

            if (player != null) {
                if (ad.streamType == 1) {
                    if (player.d()) {
                        playbackTime = player.c_3();
                    }
                } else if (ad.streamType == 0) {
                    if (ad.positionMs != C.TIME_UNSET) {
                        playbackTime = player.c_3() - ad.positionMs;
                    }
                }
            }

            if (playbackTime != -1L) {
                playerListeners.fireOnAdSetPlaybackPosition(playbackTime);
                mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
            }
        }
    }

    /**
     * Holds the listener of the ad client.
     */
    final class AdClientInterfaceImpl implements AdClientInterface {

        /**
         * Holds a single client listener; the last one set wins.
         */
        private AdClientInterface.Listener clientListener;

        private AdClientInterfaceImpl() {
        }

        @Override
        public Listener getClientListener() {
            return clientListener;
        }

        @Override
        public void setClientListener(Listener listener) {
            this.clientListener = listener;
        }
    }
}
