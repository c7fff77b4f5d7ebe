package de.briredex.videoplayer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;

import de.briredex.player.AppHost;
import de.briredex.player.WebViewActivity;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.loader.VideoTitleLoader;
import de.briredex.videoplayer.lib.model.VideoDetail;
import de.briredex.videoplayer.lib.model.VideoInfo;
import de.briredex.videoplayer.lib.receiver.CloseImageAdvReceiver;
import de.briredex.videoplayer.lib.service.LogEventService;
import de.briredex.videoplayer.lib.service.SessionUpdateService;
import de.briredex.videoplayer.lib.utils.AlertManager;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import mivevan.WatchedMovies;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {

    /**
     * Sent as clientId in every link; the stub reports it back as uid in tracker hits, and
     * setIfeAccess revokes access by it.
     */
    private static final String SESSION = "cas-paid-0001";
    /** The alert for a player that cannot start: the SDK's licence check refuses here. */
    private static final String PLAYER_UNAVAILABLE = "Playback error: The video cannot be played right now.";

    private PortalStub portal;
    private ActivityController<VideoPlaybackActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
        // Kept in a field so tests can switch announcements and access on the stub and read its
        // hits.
        portal = PortalStub.start(0, 0);
        Config config = Config.getInstance(RuntimeEnvironment.getApplication());
        config.setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
        config.setString(AppConstants.PA_CONSTANT_KEY, portal.paUrl());
        config.setString(AppConstants.PA_DOMAIN_KEY, portal.paUrl());
        config.setString(AppConstants.LOG_URL_KEY, portal.url() + "/api/piwik");
        config.setString("paid_content_host_key", portal.url().substring("http://".length()));
    }

    @After
    public void tearDown() throws Exception {
        // The field is null when no screen was opened, or when a test destroyed its screen itself
        // and cleared the field.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PortalStub.stop();
        AppHost.reset();
    }

    /** Opens the portal link the way the portal screen does and waits for the playlist. */
    private VideoPlaybackActivity open(String query) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity portalScreen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", portal.url())).setup().get();
        // Gives the portal screen 250 ms of main-looper time to run its posted start-up work
        // before its client is used.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        WebView webView = portalScreen.findViewById(de.briredex.ife.va.R.id.webview);
        // A true result means the client claimed the link rather than loading it; the intent it
        // started is taken on the next line.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "va-boardconnect://play?" + query));
        Intent link = shadowOf(portalScreen).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlaybackActivity.class, link).setup();
        // Opening again overwrites the field, so a test that opens twice destroys the first screen
        // itself.
        return controller.get();
    }

    private static String title(VideoPlaybackActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString();
    }

    /** The alert on screen: its title and message, or null if none shows. */
    private static String alert() {
        Dialog dialog = AlertManager.getInstance().getDialog();
        // A dialog that exists but was dismissed also counts as no alert.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The title "Playback error" and the message "The video cannot be played right now."
        // together make PLAYER_UNAVAILABLE.
        return ((TextView) dialog.findViewById(R.id.title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.message)).getText();
    }

    private static void clickAlertButton(int id) {
        // The button is looked up on the current AlertManager dialog, so an alert must be showing
        // first.
        AlertManager.getInstance().getDialog().findViewById(id).performClick();
    }

    @Test
    public void portalLinkLoadsPlaylistAndTitle() throws Exception {
        VideoPlaybackActivity activity = open("videoId=43&clientType=app&guiLanguage=de&clientId=" + SESSION);
        // The title arrives from a loader in the background, so the test waits for it to be
        // non-empty. With guiLanguage=de, video 43's title is Farbbalken.
        AppHost.await(() -> title(activity).length() > 0);
        assertEquals("Farbbalken", title(activity));
        // The item keeps its detail and can still be handed on as a Serializable.
        VideoInfo item = ((VideoTitleLoader) activity.getLoaderManager().<VideoDetail>getLoader(AppConstants.VIDEO_TITLE_LOADER_ID)).getVideoInfo();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(item);
        VideoInfo copy = (VideoInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Farbbalken", copy.getVideoDetail().getTitle());
    }

    @Test
    public void closedImageAdvertisementMovesOnToTheMovie() throws Exception {
        VideoPlaybackActivity activity = open("videoId=42&clientType=app&guiLanguage=en&clientId=" + SESSION);
        // The playlist starts with a spot, which has no title.
        AppHost.await(() -> portal.hits().size() >= 1);
        assertEquals("", title(activity));
        // Sending ACTION_CLOSE_ADV ends the image spot, and the next playlist item, the movie,
        // then loads its title.
        mivevan.me.a(activity).a(new Intent(CloseImageAdvReceiver.ACTION_CLOSE_ADV));
        AppHost.await(() -> title(activity).length() > 0);
        assertEquals("Test Pattern", title(activity));
    }

    @Test
    public void playedMovieIsRecordedAsWatched() throws Exception {
        Config config = Config.getInstance(RuntimeEnvironment.getApplication());
        VideoPlaybackActivity activity = open("videoId=42&clientType=app&guiLanguage=en&clientId=" + SESSION);
        // The spot the playlist starts with is no movie.
        AppHost.await(() -> portal.hits().size() >= 1);
        // Nothing is recorded while the spot plays.
        assertEquals("[]", WatchedMovies.serialize(config));
        mivevan.me.a(activity).a(new Intent(CloseImageAdvReceiver.ACTION_CLOSE_ADV));
        AppHost.await(() -> !"[]".equals(WatchedMovies.serialize(config)));
        // After the spot is closed, the id from the link, 42, is the only watched movie.
        assertEquals("[\"42\"]", WatchedMovies.serialize(config));
    }

    @Test
    public void subtitleChoiceOffersNoneAndSwitchesSubtitlesOff() throws Exception {
        VideoPlaybackActivity activity = open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        // The test waits for the start event before pressing the subtitle button.
        AppHost.await(() -> hit(LogEventService.EVENT_START) != null);
        activity.findViewById(R.id.btn_subtitle_tracks).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Subtitles", shadowOf(chooser).getTitle().toString());
        ListAdapter tracks = chooser.getListView().getAdapter();
        // Row 0 of the chooser is the extra "No subtitles" entry; clicking it logs the
        // subtitle-off event with the same action value c-102 that the start event carries.
        assertEquals("No subtitles", ((TextView) tracks.getView(0, null, chooser.getListView())).getText().toString());
        shadowOf(chooser).clickOnItem(0);
        AppHost.await(() -> hit(LogEventService.EVENT_SUBTITLE_OFF) != null);
        assertEquals("c-102", hit(LogEventService.EVENT_SUBTITLE_OFF).get("e_a"));
    }

    @Test
    public void refusedPlayerShowsItsErrorWithTheWayBack() throws Exception {
        VideoPlaybackActivity activity = open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        AppHost.await(() -> alert() != null);
        assertEquals(PLAYER_UNAVAILABLE, alert());
        // The negative button is hidden, so the positive button, which finishes the screen, is the
        // only way on.
        assertEquals(View.GONE, AlertManager.getInstance().getDialog().findViewById(R.id.negative_button).getVisibility());
        clickAlertButton(R.id.positive_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenHostsThePlayerThroughItsLifecycleDelegate() throws Exception {
        // The SDK's loaders wait for its refused initialization; held here, the screen's controller
        // keeps the item it opened, as before a passed wait.
        PausedExecutorService tasks = new PausedExecutorService();
        // The override must come before open so the SDK's AsyncTasks queue in this executor until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        VideoPlaybackActivity activity = open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        tasks.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The screen keeps the display on while it hosts the player.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The PlayerView is the container's first child, and the same view is read again after the
        // lifecycle round trip.
        PlayerView view = (PlayerView) ((ViewGroup) activity.findViewById(R.id.player_container)).getChildAt(0);
        PlayerController first = view.getPlayerController();
        String url = first.getPlayerConfig().contentUrl;

        // Stopped, its state is saved and the controller destroyed; resumed, a new one reopens it
        // and the screen listens to it: its refusal shows.
        controller.pause().stop().restart().resume();
        assertNotSame(first, view.getPlayerController());
        assertEquals(url, view.getPlayerController().getPlayerConfig().contentUrl);
        // Running the queued tasks lets the new controller's refused start come through, and the
        // screen shows it as the alert.
        tasks.runAll();
        AppHost.await(() -> alert() != null);
        assertEquals(PLAYER_UNAVAILABLE, alert());

        // A rotation keeps the screen.
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric recreates the activity on a configuration change unless the activity handles
        // that change itself, so assertSame shows a rotation is handled in place.
        controller.configurationChange();
        assertSame(activity, controller.get());
    }

    @Test
    public void passengerAnnouncementShowsAndGoes() throws Exception {
        open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        // The player alert comes first. The announcement replaces it while it runs, and the player
        // alert comes back when the announcement ends.
        AppHost.await(() -> PLAYER_UNAVAILABLE.equals(alert()));
        portal.setPa(true);
        AppHost.await(() -> !PLAYER_UNAVAILABLE.equals(alert()));
        assertEquals("Passenger announcement: The video continues after the announcement.", alert());
        portal.setPa(false);
        AppHost.await(() -> PLAYER_UNAVAILABLE.equals(alert()));
        assertEquals(PLAYER_UNAVAILABLE, alert());
    }

    @Test
    public void ifeAccessLostAndRegained() throws Exception {
        open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        AppHost.await(() -> PLAYER_UNAVAILABLE.equals(alert()));
        // Revoking this session's access on the stub replaces the player alert with the access
        // alert until access is restored.
        portal.setIfeAccess(SESSION, false);
        AppHost.await(() -> !PLAYER_UNAVAILABLE.equals(alert()));
        assertEquals("Entertainment unavailable: The on-board entertainment is not available at the moment.", alert());
        portal.setIfeAccess(SESSION, true);
        AppHost.await(() -> PLAYER_UNAVAILABLE.equals(alert()));
        assertEquals(PLAYER_UNAVAILABLE, alert());
    }

    @Test
    public void announcementEndingWhileAccessIsLostKeepsTheVideoPaused() throws Exception {
        VideoPlaybackActivity activity = open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        AppHost.await(() -> PLAYER_UNAVAILABLE.equals(alert()));
        portal.setIfeAccess(SESSION, false);
        AppHost.await(() -> alert() != null && alert().startsWith("Entertainment unavailable"));
        portal.setPa(true);
        // The stub's tracker hits are the only sign that the announcement started and ended while
        // the access alert stays up.
        AppHost.await(() -> tracked(LogEventService.EVENT_PA_ON));
        portal.setPa(false);
        AppHost.await(() -> tracked(LogEventService.EVENT_PA_OFF));
        PlayerView view = (PlayerView) ((ViewGroup) activity.findViewById(R.id.player_container)).getChildAt(0);
        // With access still lost, the end of the announcement must not set the player to play.
        assertFalse(view.getPlayerController().isPlayWhenReady());
    }

    @Test
    public void aNewScreenShowsOnlyItsOwnAlerts() throws Exception {
        open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        portal.setIfeAccess(SESSION, false);
        AppHost.await(() -> alert() != null && alert().startsWith("Entertainment unavailable"));
        // The first screen is destroyed while its access alert shows. Access is restored before
        // the second open, so only the player alert belongs to the new screen.
        controller.pause().stop().destroy();
        portal.setIfeAccess(SESSION, true);

        open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        AppHost.await(() -> alert() != null);
        assertEquals(PLAYER_UNAVAILABLE, alert());
    }

    @Test
    public void voucherUsedByAnotherDeviceEndsTheVideo() throws Exception {
        // Another device claims FLY-1001 through the stub's API before the screen opens.
        HttpURLConnection other = (HttpURLConnection) new URL(portal.url()
                + "/api/PaidContentApi/UpdateVoucherUsage?u=x&dfp=other-device&flag=true&voucher=FLY-1001&cId=c-102").openConnection();
        assertEquals(200, other.getResponseCode());

        open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION + "&voucher=FLY-1001");
        // Robolectric records started services without running them, so the test waits for the
        // intent and runs it itself with buildIntentService.
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent usage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // IN_USE true marks the intent as the screen's claim on the voucher.
        assertTrue(usage.getBooleanExtra(SessionUpdateService.IN_USE, false));
        Robolectric.buildIntentService(SessionUpdateService.class, usage).handleIntent();
        AppHost.await(() -> alert() != null && alert().contains("voucher"));
        assertEquals("Playback error: Your voucher is now in use on another device.", alert());
    }

    @Test
    public void freeVoucherIsTakenAndGivenBackWhenTheScreenCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION + "&voucher=FLY-1002");
        AppHost.await(() -> shadowOf(app).peekNextStartedService() != null);
        // FLY-1002 is free, so the claim succeeds: no voucher alert shows, and Config stores the
        // voucher as true.
        Robolectric.buildIntentService(SessionUpdateService.class, shadowOf(app).getNextStartedService()).handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(alert() != null && alert().contains("voucher"));
        assertTrue(Config.getInstance(app).getBoolean("FLY-1002", false));

        // Destroying the screen starts the give-back intent. Clearing the field keeps tearDown
        // from destroying the screen a second time.
        controller.pause().stop().destroy();
        controller = null;
        Intent giveBack = shadowOf(app).getNextStartedService();
        // The default is true, so only an IN_USE extra of false passes here.
        assertFalse(giveBack.getBooleanExtra(SessionUpdateService.IN_USE, true));
        Robolectric.buildIntentService(SessionUpdateService.class, giveBack).handleIntent();
        // Now another device may take it.
        HttpURLConnection other = (HttpURLConnection) new URL(portal.url()
                + "/api/PaidContentApi/UpdateVoucherUsage?u=x&dfp=other-device&flag=true&voucher=FLY-1002&cId=c-102").openConnection();
        // Once the voucher is given back, the other device's claim succeeds.
        assertTrue(new String(other.getInputStream().readAllBytes()).contains("\"success\":true"));
    }

    @Test
    public void loadingErrorShowsTheErrorWithItsButtons() throws Exception {
        // The stub has no playlist for video 99, so loading fails and the error alert shows.
        VideoPlaybackActivity activity = open("videoId=99&clientType=app&guiLanguage=en&clientId=" + SESSION);
        AppHost.await(() -> alert() != null);
        assertEquals("Playback error: The video cannot be played right now.", alert());

        // Try again asks the playlist's server first; it still has no such playlist.
        clickAlertButton(R.id.positive_button);
        AppHost.await(() -> alert() != null && alert().contains("cannot be reached"));
        assertEquals("Playback error: The video server cannot be reached.", alert());
        assertFalse(activity.isFinishing());
        clickAlertButton(R.id.negative_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackedEventsReachTheTracker() throws Exception {
        open("videoId=43&clientType=app&guiLanguage=en&clientId=" + SESSION);
        AppHost.await(() -> hit(LogEventService.EVENT_SHOW) != null);
        Map<String, String> start = hit(LogEventService.EVENT_START);
        assertEquals("c-102", start.get("e_a"));
        assertEquals(SESSION, start.get("uid"));
        // The show event names the video in the link's language: Colour Bars for video 43 with
        // guiLanguage=en.
        assertEquals("Colour Bars", hit(LogEventService.EVENT_SHOW).get("e_n"));
    }

    private boolean tracked(String action) {
        // Matches any hit whose action, e_a, equals the given value.
        return portal.hits().stream().anyMatch(hit -> action.equals(hit.get("e_a")));
    }

    private Map<String, String> hit(String event) {
        // Returns the first recorded hit whose category, e_c, matches, or null if there is none.
        for (Map<String, String> hit : portal.hits()) {
            if (event.equals(hit.get("e_c"))) {
                return hit;
            }
        }
        return null;
    }
}
