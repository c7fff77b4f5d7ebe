/*
 * Plays one video link from the portal. The link's query parameters become the server data and
 * voucher, a loader fetches the playlist, and each item is opened in the player in turn, with a
 * finished item or a closed image advertisement moving on to the next. A second loader fills in
 * each item's title, and every log entry reads the current item and that title. The PA and IFE
 * access sockets, the session and advertisement broadcasts and a settings observer all call back
 * into this screen. The PA and IFE alerts each pause playback, which resumes only once both are
 * gone.
 */
package de.briredex.videoplayer.lib;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerViewLifecycleDelegate;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;

import de.briredex.videoplayer.lib.contentobserver.SettingsContentObserver;
import de.briredex.videoplayer.lib.listener.IFEAccessListener;
import de.briredex.videoplayer.lib.listener.LoadingErrorListener;
import de.briredex.videoplayer.lib.listener.PAStateListener;
import de.briredex.videoplayer.lib.loader.VideoAndAdvLoader;
import de.briredex.videoplayer.lib.loader.VideoTitleLoader;
import de.briredex.videoplayer.lib.model.AlertInfo;
import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.PlayListResponse;
import de.briredex.videoplayer.lib.model.ServerData;
import de.briredex.videoplayer.lib.model.VideoDetail;
import de.briredex.videoplayer.lib.model.VideoInfo;
import de.briredex.videoplayer.lib.receiver.CloseImageAdvReceiver;
import de.briredex.videoplayer.lib.receiver.SessionUpdateReceiver;
import de.briredex.videoplayer.lib.service.LogEventService;
import de.briredex.videoplayer.lib.service.SessionUpdateService;
import de.briredex.videoplayer.lib.utils.AlertManager;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.AppUtils;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.ConnectivityUtils;
import de.briredex.videoplayer.lib.utils.IFEAccessSocketListener;
import de.briredex.videoplayer.lib.utils.GuiUtils;
import de.briredex.videoplayer.lib.utils.PAStateSocketListener;
import de.briredex.videoplayer.lib.view.TrackAdapter;

import mivevan.me;

import java.util.List;

/**
 * Video screen, opened from the portal with a portal video link as data Uri, e.g.
 * va-boardconnect://play?videoId=42&amp;clientId=abc&amp;clientType=app&amp;guiLanguage=en&amp;voucher=V1.
 * It loads the link's playlist, plays its items one after the other in the SDK's PlayerView with the
 * title of the current item, offers the audio and subtitle tracks, reports the use of the voucher,
 * shows the PA, IFE access and error alerts and logs its events.
 */
public class VideoPlaybackActivity extends AppCompatActivity implements LoadingErrorListener,
        PAStateListener, IFEAccessListener, SessionUpdateReceiver.Callback,
        SettingsContentObserver.SettingsChangedCallback, CloseImageAdvReceiver.Callback {

    /**
     * Holds the query parameters of the launching link, set in onCreate before either loader
     * starts; both loaders read it in onCreateLoader.
     */
    private ServerData serverData;
    /**
     * Null when the link has no voucher parameter; then no voucher usage is ever reported.
     */
    private String voucher;
    /**
     * Null until the first non-empty playlist arrives. postLog and playNext check for null, while
     * play, the title loader and updateVoucherUsage expect it to be set.
     */
    private PlayListResponse playList;
    /**
     * Index of the current item, kept in step with the playlist's own current item by play.
     */
    private int position;
    private TextView titleView;
    private PlayerView playerView;
    /**
     * True from reporting the voucher in use until it is reported free or an error clears it. It
     * stops later movie items from sending a second update, and onDestroy frees the voucher only
     * while it is set.
     */
    private boolean voucherInUse;
    /**
     * Non-null while the PA alert is up; checking it keeps repeated PA states from queueing a
     * second alert or logging twice.
     */
    private AlertInfo paAlert;
    /**
     * Non-null while the lost IFE access alert is up; each of the two alerts keeps playback paused
     * until both are gone.
     */
    private AlertInfo ifeAlert;
    private final SessionUpdateReceiver sessionUpdateReceiver = new SessionUpdateReceiver();
    private final CloseImageAdvReceiver closeImageAdvReceiver = new CloseImageAdvReceiver();
    /**
     * Created in onCreate because it needs the main looper's handler and this screen as its
     * callback.
     */
    private SettingsContentObserver settingsContentObserver;

    private final LoaderManager.LoaderCallbacks<PlayListResponse> playListCallbacks =
            new LoaderManager.LoaderCallbacks<PlayListResponse>() {
                @Override
                public Loader<PlayListResponse> onCreateLoader(int id, Bundle args) {
                    // Load errors come back to onError, because this screen is set as the loader's
                    // error listener.
                    VideoAndAdvLoader loader = new VideoAndAdvLoader(VideoPlaybackActivity.this, serverData);
                    loader.setErrorListener(VideoPlaybackActivity.this);
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<PlayListResponse> loader, PlayListResponse data) {
                    // Only a playlist with at least one item replaces the current one, and
                    // playback starts again at item 0, also after a reload from Try again. An
                    // empty or missing playlist leaves everything as it was.
                    if (data != null && data.getItems() != null && !data.getItems().isEmpty()) {
                        playList = data;
                        play(0);
                    }
                }

                @Override
                public void onLoaderReset(Loader<PlayListResponse> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<VideoDetail> titleCallbacks =
            new LoaderManager.LoaderCallbacks<VideoDetail>() {
                @Override
                public Loader<VideoDetail> onCreateLoader(int id, Bundle args) {
                    // A new loader is created by each restartLoader in play, so it reads the item
                    // that play has just made current.
                    return new VideoTitleLoader(VideoPlaybackActivity.this, serverData, playList.getCurrentItem());
                }

                @Override
                public void onLoadFinished(Loader<VideoDetail> loader, VideoDetail data) {
                    // A failed title load clears the title. The show event is logged only when a
                    // title arrived, so it carries that title.
                    titleView.setText(data != null ? data.getTitle() : null);
                    if (data != null) {
                        postLog(LogEventService.EVENT_SHOW, null);
                    }
                }

                @Override
                public void onLoaderReset(Loader<VideoDetail> loader) {
                }
            };

    private final AbstractPlayerListener playerListener = new AbstractPlayerListener() {
        @Override
        public void onStateChanged(PlayerController.State newState) {
            // Only Finished is handled. Logging and advancing are posted to the UI thread because
            // they read the title view and open the next item.
            if (newState == PlayerController.State.Finished) {
                runOnUiThread(() -> {
                    // The stop event is logged before playNext, while the title and current item
                    // still belong to the finished item.
                    postLog(LogEventService.EVENT_STOP, null);
                    playNext();
                });
            }
        }

        /**
         * Also where the SDK's refusal to start (its licence check) arrives: the player is not
         * available, an alert that PA, IFE access and other errors may cover for a while.
         */
        @Override
        public void onFatalErrorOccurred(BranovexPlayerException error) {
            runOnUiThread(() -> {
                // The error type is logged as its decimal string; type 3, for example, is logged
                // as "3".
                postLog(LogEventService.EVENT_ERROR, String.valueOf(error.getType()));
                showErrorAndReturn(AppConstants.ALERT_LEVEL.FEATURE_UNAVAILABLE,
                        text(AppConstants.StringResource.videoPlayerErrorDefault));
            });
        }
    };

    /** Puts the player listener on the controller that the lifecycle delegate reopens the saved state in. */
    private final PlayerViewLifecycleDelegate.LifecycleListener lifecycleListener =
            new PlayerViewLifecycleDelegate.LifecycleListener() {
                @Override
                public void onPostStart() {
                }

                @Override
                public void onPostResume(PlayerController controller) {
                    // Each resume brings a new controller, so the listener is added again; without
                    // this, finished and fatal events would stop arriving after the screen comes
                    // back.
                    controller.addPlayerListener(playerListener);
                }

                @Override
                public void onPostRelease(boolean backgroundPlayback) {
                }

                @Override
                public void onPostDestroy() {
                }
            };

    /**
     * Any parameter missing from the link stays null in the server data.
     */
    private static ServerData readServerData(Uri link) {
        return new ServerData()
                .setVideoId(link.getQueryParameter("videoId"))
                .setClientId(link.getQueryParameter("clientId"))
                .setClientType(link.getQueryParameter("clientType"))
                .setGuiLanguage(link.getQueryParameter("guiLanguage"));
    }

    private String text(String key) {
        return LanguageResource.getInstance(this).getValue(key);
    }

    private void loadPlayList() {
        // restartLoader drops any earlier playlist load under the same id, and forceLoad starts
        // the new one at once.
        getLoaderManager().restartLoader(AppConstants.VIDEO_PLAYLIST_LOADER_ID, null, playListCallbacks).forceLoad();
    }

    /** Makes the playlist item at the position the current one: its title, voucher, watched movies and start event. */
    private void play(int position) {
        this.position = position;
        playList.setCurrentItem(position);
        VideoInfo item = playList.getCurrentItem();
        // The old title is cleared first, so events logged before the new title arrives, such as
        // the start event below, carry no title.
        titleView.setText(null);
        getLoaderManager().restartLoader(AppConstants.VIDEO_TITLE_LOADER_ID, null, titleCallbacks).forceLoad();
        // Only the first movie item reports the voucher in use. Items that are not movies are
        // skipped, and so are later movies once voucherInUse is set.
        if (!item.isNotMovie() && voucher != null && !voucherInUse) {
            updateVoucherUsage(true);
        }
        // The watched list is read, extended and written back; the link's video id is added at
        // most once, however many movie items play.
        List<String> watched = Config.getInstance(this).readStringList(AppConstants.PREV_WATCHED_MOVIES);
        if (!item.isNotMovie() && !watched.contains(serverData.getVideoId())) {
            watched.add(serverData.getVideoId());
            Config.getInstance(this).saveStringList(AppConstants.PREV_WATCHED_MOVIES, watched);
        }
        // A fresh config is opened for each item on the current controller, and play follows right
        // after open.
        playerView.getPlayerController().open(new PlayerConfig.Builder(item.getUrl()).get());
        playerView.getPlayerController().play();
        postLog(LogEventService.EVENT_START, null);
    }

    /** The audio or subtitle tracks of the current item to choose from; the subtitles with a "none" row. */
    private void showTracks(boolean subtitles) {
        PlayerController controller = playerView.getPlayerController();
        // The chosen track is marked with a check glyph of the icon font.
        StateListDrawable checkStates = new StateListDrawable();
        checkStates.addState(new int[]{android.R.attr.state_checked}, GuiUtils.getDrawableImage(this,
                findViewById(R.id.video_playback_root), Color.WHITE, "\u2713", 18));
        checkStates.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        // The tracks are read from the controller when the dialog opens, so they belong to the
        // item playing at that moment.
        TrackAdapter adapter = new TrackAdapter(this, subtitles ? controller.getSubtitleTracks() : controller.getAudioTracks(),
                serverData.getGuiLanguage(), subtitles, checkStates, AppUtils.isRTL(this, serverData.getGuiLanguage()));
        new AlertDialog.Builder(this)
                .setTitle(text(subtitles ? AppConstants.StringResource.videoPlayerLanguageSettingSubtitlesLabel
                        : AppConstants.StringResource.videoPlayerLanguageSettingAudioLabel))
                .setAdapter(adapter, (dialog, which) -> {
                    if (subtitles) {
                        // The "none" row yields a null item; it is passed to the controller
                        // unchanged and logged as subtitles off.
                        controller.setSubtitleTrack((SubtitleTrack) adapter.getItem(which));
                        postLog(adapter.getItem(which) == null ? LogEventService.EVENT_SUBTITLE_OFF
                                : LogEventService.EVENT_SUBTITLE_ON, null);
                    } else {
                        controller.setAudioTrack((AudioTrack) adapter.getItem(which));
                        postLog(LogEventService.EVENT_LANGUAGE_CHANGE, null);
                    }
                })
                .show();
    }

    /** Logs the event for the current item: its content id (the video id before the playlist is in) and title. */
    private void postLog(String event, String errorCode) {
        // Before the playlist arrives, the link's video id is logged as the content; after that,
        // the current item's content id is used.
        String content = playList != null ? playList.getCurrentItem().getContentId() : serverData.getVideoId();
        // An empty title view gives a null title, as for the start event logged right after play
        // cleared it.
        String title = titleView.getText().length() > 0 ? titleView.getText().toString() : null;
        LogEventService.getInstance(this).postLog(event, content, title, serverData.getClientId(), errorCode);
    }

    private void updateVoucherUsage(boolean inUse) {
        // The flag is set before the service starts, so it reflects the request that was sent, not
        // the server's answer; voucherUpdateError and invalidRequest reset it.
        voucherInUse = inUse;
        Intent intent = new Intent(this, SessionUpdateService.class)
                .putExtra(SessionUpdateService.USER_SESSION, serverData.getClientId())
                .putExtra(SessionUpdateService.DEVICE_FINGER_PRINT,
                        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                .putExtra(SessionUpdateService.IN_USE, inUse)
                .putExtra(SessionUpdateService.VOUCHER_CODE, voucher)
                .putExtra(SessionUpdateService.CONTENT_ID, playList.getCurrentItem().getContentId());
        startService(intent);
    }

    /** Queues the alert and shows the most urgent one waiting. */
    private void showAlert(AlertInfo alert) {
        AlertManager.getInstance().addItem(alert);
        AlertManager.getInstance().showTopAlert(this);
    }

    /** Closes the alert if it is the one on screen; the next waiting alert shows. */
    private void closeAlert(AlertInfo alert) {
        // Acts only when the alert is the one on screen; an alert still queued behind another is
        // left untouched here.
        if (alert != null && AlertManager.getInstance().getCurrentAlert() == alert) {
            AlertManager.getInstance().dismissDialog(this);
        }
    }

    /** An error alert whose only button leaves the screen for the portal. */
    private void showErrorAndReturn(int level, String message) {
        // Playback is paused before the alert appears, so it does not keep running behind a dialog
        // whose only button calls finish().
        playerView.getPlayerController().pause();
        showAlert(new AlertInfo(level, message,
                text(AppConstants.StringResource.videoPlayerErrorTitle),
                text(AppConstants.StringResource.videoPlayerErrorReturnToBCButton), null,
                view -> finish(), null, false, false));
    }

    @Override
    public void onError(int errorType) {
        // Posted to the UI thread because it shows an alert and reads the title view.
        runOnUiThread(() -> {
            postLog(LogEventService.EVENT_ERROR, String.valueOf(errorType));
            // Only NETWORK_ERROR gets the no-connection text; every other error type shows the
            // default error.
            String message = text(errorType == NETWORK_ERROR
                    ? AppConstants.StringResource.videoPlayerErrorNoConnection
                    : AppConstants.StringResource.videoPlayerErrorDefault);
            showAlert(new AlertInfo(AppConstants.ALERT_LEVEL.ERROR, message,
                    text(AppConstants.StringResource.videoPlayerErrorTitle),
                    text(AppConstants.StringResource.videoPlayerErrorTryAgainButton),
                    text(AppConstants.StringResource.videoPlayerErrorReturnToBCButton),
                    this::onTryAgainClicked, view -> finish(), false, false));
        });
    }

    /** Loads the playlist again once its server answers; otherwise the error shows again. */
    private void onTryAgainClicked(View view) {
        // The error dialog closes before the reachability check. An unreachable answer calls
        // onError again, which queues a new error alert.
        AlertManager.getInstance().dismissDialog(this);
        ConnectivityUtils.isNetworkAvailable(this, AppUtils.PING_URL, reachable -> {
            if (reachable) {
                loadPlayList();
            } else {
                onError(NETWORK_ERROR);
            }
        });
    }

    @Override
    public void paStateReceived(boolean paAccess) {
        runOnUiThread(() -> {
            // Acts only on a change of state: a PA start while the alert is already up, or a PA
            // end without one, does nothing.
            if (paAccess && paAlert == null) {
                paAlert = new AlertInfo(AppConstants.ALERT_LEVEL.PA,
                        text(AppConstants.StringResource.videoPlayerPassengerAnnouncementBody),
                        text(AppConstants.StringResource.videoPlayerPassengerAnnouncementTitle),
                        null, null, null, null, false, false);
                showAlert(paAlert);
                // Playback pauses here, and the else branch resumes it only when no IFE alert
                // remains, so neither alert restarts playback while the other is still up.
                playerView.getPlayerController().pause();
                // PA events are logged with the link's video id rather than the current item's
                // content id, and without a title.
                LogEventService.getInstance(this).postLog(LogEventService.CATEGORY_PA, LogEventService.EVENT_PA_ON,
                        serverData.getVideoId(), serverData.getClientId(), null);
            } else if (!paAccess && paAlert != null) {
                closeAlert(paAlert);
                paAlert = null;
                if (ifeAlert == null) {
                    playerView.getPlayerController().play();
                }
                LogEventService.getInstance(this).postLog(LogEventService.CATEGORY_PA, LogEventService.EVENT_PA_OFF,
                        serverData.getVideoId(), serverData.getClientId(), null);
            }
        });
    }

    @Override
    public void ifeAccessStateReceived(boolean ifeAccess) {
        runOnUiThread(() -> {
            // Works the other way round from PA: losing access (false) shows the alert, and
            // regaining access closes it and resumes playback if no PA alert is up.
            if (!ifeAccess && ifeAlert == null) {
                ifeAlert = new AlertInfo(AppConstants.ALERT_LEVEL.ERROR,
                        text(AppConstants.StringResource.videoInfoErrorNoConnectionSubtitle),
                        text(AppConstants.StringResource.videoPlayerErrorNoConnectionTitle),
                        text(AppConstants.StringResource.videoPlayerErrorReturnToBCButton), null,
                        view -> finish(), null, false, false);
                showAlert(ifeAlert);
                playerView.getPlayerController().pause();
            } else if (ifeAccess && ifeAlert != null) {
                closeAlert(ifeAlert);
                ifeAlert = null;
                if (paAlert == null) {
                    playerView.getPlayerController().play();
                }
            }
        });
    }

    @Override
    public void voucherUpdateError(String errorCode) {
        // The usage flag is cleared first, so onDestroy, reached through the alert's finish(),
        // sends no release for this voucher.
        voucherInUse = false;
        postLog(LogEventService.EVENT_ERROR, errorCode);
        showErrorAndReturn(AppConstants.ALERT_LEVEL.ERROR, text(AppConstants.StringResource.videoPlayerErrorSessionExpired));
    }

    @Override
    public void invalidRequest() {
        voucherInUse = false;
        showErrorAndReturn(AppConstants.ALERT_LEVEL.ERROR, text(AppConstants.StringResource.videoPlayerErrorDefault));
    }

    private void playNext() {
        // At the last item nothing happens and the player stays finished; with 3 items, position 2
        // gives 3 < 3, which is false.
        if (playList != null && position + 1 < playList.getItems().size()) {
            play(position + 1);
        }
    }

    /** A closed image advertisement hands on to the next playlist item. */
    @Override
    public void closeAdvertisement() {
        // Advances the same way a finished item does, but logs no stop event.
        playNext();
    }

    /** Volume changes: logs when the sound is muted or comes back. */
    @Override
    public void onChange(boolean selfChange) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The check runs on any change under system settings; the stored flag means only a switch
        // between zero and non-zero volume is logged. For example, 5 to 3 logs nothing, and 3 to 0
        // logs mute on.
        boolean mute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        if (mute != Config.getInstance(this).getBoolean(AppConstants.IS_VOLUME_MUTE_KEY, false)) {
            Config.getInstance(this).setBoolean(AppConstants.IS_VOLUME_MUTE_KEY, mute);
            postLog(mute ? LogEventService.EVENT_MUTE_ON : LogEventService.EVENT_MUTE_OFF, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);
        titleView = findViewById(R.id.tv_video_title);
        // The player view is built in code and added to the layout's container; the listener goes
        // on its first controller, and onPostResume adds it to each later one.
        playerView = new PlayerView(this);
        ((ViewGroup) findViewById(R.id.player_container)).addView(playerView);
        playerView.getPlayerController().addPlayerListener(playerListener);
        playerView.getLifecycleDelegate().setLifecycleListener(lifecycleListener);
        Button audio = findViewById(R.id.btn_audio_tracks);
        audio.setText(text(AppConstants.StringResource.videoPlayerLanguageSettingAudioLabel));
        audio.setOnClickListener(view -> showTracks(false));
        Button subtitles = findViewById(R.id.btn_subtitle_tracks);
        subtitles.setText(text(AppConstants.StringResource.videoPlayerLanguageSettingSubtitlesLabel));
        subtitles.setOnClickListener(view -> showTracks(true));
        Uri link = getIntent().getData();
        // Launching without a data Uri fails here with NullPointerException, because the link is
        // used unchecked.
        serverData = readServerData(link);
        voucher = link.getQueryParameter("voucher");

        // Each callback is added before its receiver is registered; onDestroy unregisters the
        // receivers and then removes the callbacks.
        sessionUpdateReceiver.addCallBack(this);
        IntentFilter sessionFilter = new IntentFilter(SessionUpdateReceiver.ACTION_VOUCHER_UPDATE_ERROR);
        sessionFilter.addAction(SessionUpdateReceiver.ACTION_INVALID_REQUEST);
        me.a(this).a(sessionUpdateReceiver, sessionFilter);
        closeImageAdvReceiver.addCallBack(this);
        me.a(this).a(closeImageAdvReceiver, new IntentFilter(CloseImageAdvReceiver.ACTION_CLOSE_ADV));
        settingsContentObserver = new SettingsContentObserver(new Handler(getMainLooper()), this);
        // Watches Settings.System including its descendants; onChange then reads the volume
        // itself.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);

        // The listener is set before listening starts, so the first state already reaches this
        // screen; onDestroy clears the listener and stops listening.
        PAStateSocketListener.getInstance(this).setPAStateListener(this);
        PAStateSocketListener.getInstance(this).startListeningPAEvent();
        IFEAccessSocketListener.getInstance(this).setIFEAccessListener(this);
        // IFE access events are requested for the link's client id.
        IFEAccessSocketListener.getInstance(this).startListeningEvent(serverData.getClientId());

        // Started last, once the views, server data and listeners it depends on are in place.
        loadPlayList();
    }

    /** The SDK's lifecycle delegate keeps the screen on while the player is shown. */
    @Override
    public void onStart() {
        super.onStart();
        playerView.getLifecycleDelegate().start(this);
    }

    /** Reopens the state the player was released with in a new controller. */
    @Override
    public void onResume() {
        super.onResume();
        playerView.getLifecycleDelegate().resume();
    }

    /** Saves the player's state and releases it. */
    @Override
    public void onStop() {
        playerView.getLifecycleDelegate().releasePlayer(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Hands the voucher back only if this screen took it and no error has cleared the flag
        // since.
        if (voucherInUse) {
            updateVoucherUsage(false);
        }
        // References to this screen are removed from the shared socket listeners as their
        // listening stops.
        PAStateSocketListener.getInstance(this).setPAStateListener(null);
        PAStateSocketListener.getInstance(this).stopListeningPAEvent();
        IFEAccessSocketListener.getInstance(this).setIFEAccessListener(null);
        IFEAccessSocketListener.getInstance(this).stopListeningEvent();
        getContentResolver().unregisterContentObserver(settingsContentObserver);
        me.a(this).a(sessionUpdateReceiver);
        me.a(this).a(closeImageAdvReceiver);
        closeImageAdvReceiver.removeCallback(this);
        sessionUpdateReceiver.removeCallback(this);
        // The listener is removed first, so nothing the controller reports while it is being
        // destroyed reaches playNext or the alerts.
        playerView.getPlayerController().removePlayerListener(playerListener);
        playerView.getPlayerController().destroy();
        // AlertManager is shared through getInstance, so the dialog on screen is dismissed and the
        // queue emptied before the next screen uses it.
        if (AlertManager.getInstance().getDialog() != null) {
            AlertManager.getInstance().getDialog().dismiss();
        }
        AlertManager.getInstance().clear();
        super.onDestroy();
    }
}
