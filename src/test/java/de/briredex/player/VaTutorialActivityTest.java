/*
 * Robolectric tests for the welcome screen that the app's launcher shows. Each test points the
 * Config singleton's domain key at a local portal stub or a test server, launches the screen and
 * waits for its reachability check. The tests then read the screen's pager, its page indicator and
 * the WebViewActivity intent it starts. A first start keeps the welcome pages up until Start is
 * pressed. Once VideoPlayerApplication.firstTimeWelcome is set, a later start opens its target at
 * once. The check's result decides whether the target is the portal url or OFFLINE_PAGE.
 */
package de.briredex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branovex.testing.LocalServer;

import de.briredex.bc.player.VideoPlayerApplication;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VaTutorialActivityTest {

    /**
     * Compared with equals against the intent's url extra, so the two joined parts must match the
     * opened url exactly, query string included.
     */
    private static final String OFFLINE_PAGE = "https://mobile.airline.example/info/experience/wireless.html?header"
            + "=false&footer=false&cmpid=howtoconnect:ife";

    @Before
    public void setUp() throws Exception {
        // Tests change process-wide state (the Config domain, the static firstTimeWelcome flag),
        // so every test starts from AppHost.freshStart and ends with AppHost.reset.
        AppHost.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        // The stub is stopped through a static call, so a test does not need to keep its handle
        // for cleanup.
        PortalStub.stop();
        AppHost.reset();
    }

    /** Starts the manifest's launcher activity with the portal domain set and waits for its reachability check. */
    private static Activity launch(String domain) throws Exception {
        // Written before the launch because the launch already waits for the reachability check,
        // which must see this domain.
        Config.getInstance(RuntimeEnvironment.getApplication()).setString(AppConstants.DOMAIN_NAME_KEY, domain);
        return AppHost.launch();
    }

    /** The url the activity handed to WebViewActivity, or null if it opened nothing. */
    private static String openedUrl(Activity activity) {
        // Robolectric removes the intent from the shadow's queue, so a second call for the same
        // activity returns the next start, or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Starting any activity other than WebViewActivity fails here instead of giving null.
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void firstStartShowsTheWelcomePagesAndStartOpensThePortal() throws Exception {
        PortalStub portal = PortalStub.start(0, 0);
        Activity activity = launch(portal.url());
        ViewPager pager = activity.findViewById(de.briredex.videoplayer.lib.R.id.view_pager);
        RadioGroup indicator = activity.findViewById(de.briredex.videoplayer.lib.R.id.rg_page_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, indicator.getChildCount());
        // The indicator's checked id equals the page index here and after each swipe, so its
        // buttons carry the ids 0, 1 and 2.
        assertEquals(0, indicator.getCheckedRadioButtonId());
        assertEquals("Welcome on board", visibleTitle(pager));

        // The pager swipes on by itself after SWIPE_DURATION, and wraps after the last page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, indicator.getCheckedRadioButtonId());
        assertEquals("Connect to the on-board Wi-Fi", visibleTitle(pager));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals(2, pager.getCurrentItem());
        // Dragging on from the last page wraps to the first.
        drag(pager, -pager.getWidth() / 2f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, indicator.getCheckedRadioButtonId());

        Button start = activity.findViewById(de.briredex.videoplayer.lib.R.id.open_button);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("Start now", start.getText().toString());
        start.performClick();
        // The url handed on is the configured domain, unchanged.
        assertEquals(portal.url(), openedUrl(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reachabilityDecidesBetweenPortalAndOfflinePage() throws Exception {
        PortalStub portal = PortalStub.start(0, 0);
        // Both servers are closed by try-with-resources: one answers every request with 500, the
        // other with a 302 whose Location is the portal.
        try (LocalServer broken = new LocalServer(request -> new LocalServer.Reply(500, null));
             LocalServer redirecting = new LocalServer(request -> new LocalServer.Reply(302, null, "Location", portal.url() + "/"))) {
            // First start, portal unreachable: the welcome stays, Start opens the offline page.
            Activity first = launch(broken.url(""));
            // On a first start, an unreachable portal opens nothing by itself.
            assertNull(openedUrl(first));
            ((Button) first.findViewById(de.briredex.videoplayer.lib.R.id.open_button)).performClick();
            assertEquals(OFFLINE_PAGE, openedUrl(first));

            // Later starts go straight on and close the welcome screen.
            VideoPlayerApplication.firstTimeWelcome = true;
            Activity reachable = launch(portal.url());
            assertEquals(portal.url(), openedUrl(reachable));
            assertTrue(reachable.isFinishing());

            Activity redirected = launch(redirecting.url(""));
            // A 302 counts as reachable, and the url opened is the redirecting server's own, not
            // its Location.
            assertEquals(redirecting.url(""), openedUrl(redirected));

            Activity unreachable = launch(broken.url(""));
            // On a later start a 500 leads straight to the offline page, with no Start press.
            assertEquals(OFFLINE_PAGE, openedUrl(unreachable));
        }
    }

    @Test
    public void recreatedScreenShowsOnlyTheCurrentPage() throws Exception {
        PortalStub portal = PortalStub.start(0, 0);
        Config.getInstance(RuntimeEnvironment.getApplication()).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
        // Built directly instead of through launch so that the controller is kept for recreate.
        ActivityController<VaTutorialActivity> controller = Robolectric.buildActivity(VaTutorialActivity.class).setup();
        AppHost.awaitConnectionCheck();
        // The fragment manager brings the pages back itself; the new pager shows those, one at a time.
        controller.recreate();
        // The recreated activity runs its own check, which must finish before the pager is read.
        AppHost.awaitConnectionCheck();
        ViewPager pager = controller.get().findViewById(de.briredex.videoplayer.lib.R.id.view_pager);
        // All three restored pages are children of the new pager, yet visibleTitle below proves
        // only one of them is VISIBLE.
        assertEquals(3, pager.getChildCount());
        assertEquals("Welcome on board", visibleTitle(pager));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals("Connect to the on-board Wi-Fi", visibleTitle(pager));
    }

    private static void drag(View view, float distance) {
        float x = view.getWidth() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        // The three events share one down time at mid-width, y 10, and 50 ms apart. The final move
        // and the up both sit distance pixels from the start, so the up event decides the drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + distance, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + distance, 10, 0));
        // Idling runs the work that the drag posted, such as a page change done by a listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the one page shown; fails if more than one shows. */
    private static String visibleTitle(ViewPager pager) {
        String title = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE) {
                // Finding a second VISIBLE page fails the test here.
                assertNull(title);
                title = ((TextView) page.findViewById(de.briredex.videoplayer.lib.R.id.tv_title)).getText().toString();
            }
        }
        return title;
    }
}
