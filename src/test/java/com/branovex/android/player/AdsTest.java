/*
 * Drives PlayerController past the SDK initialization: setSdkContext writes the application
 * context into PlayerSDK's private static field. Each test then either prepares a player by
 * calling AsyncPlayerLoader.onPostExecute directly, or fires timeline and period events through
 * the controller's listener list. tearDown writes null back, so later tests start without the
 * context. The providers registered with Adverts record every request they receive, which shows
 * which providers were asked and in what order.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdProvider;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.Adverts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivevan.px;
import mivevan.qt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ads: an ad request handed to the registered ad providers, and ads inserted in the stream
 * (periods of the timeline) reported to the player's ad listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates one instance per test method, so every test gets its own controller.
     */
    private final PlayerController controller = new PlayerController(context);

    @After
    public void tearDown() throws Exception {
        setSdkContext(null);
    }

    /**
     * The application context PlayerSDK.init keeps; the licence check itself is not run here, the
     * test begins behind it.
     */
    private static void setSdkContext(Context context) throws Exception {
        // The Application's own PlayerSDK.init is refused by the licence check; let that end first
        // (it clears the context) so it cannot undo what is set here.
        try {
            PlayerSDK.waitForInitialization();
        } catch (Throwable refused) {
            // expected here: no native libraries, no licence
        }
        // Reflection reaches the private static field; the null target in set works because the
        // field is static.
        Field ctx = PlayerSDK.class.getDeclaredField("ctx");
        ctx.setAccessible(true);
        ctx.set(null, context);
    }

    /** Serves only the requests made out to its name; its loader remembers the player it is given. */
    static class NamedProvider implements AdProvider {
        final String name;
        final List<AdRequest> requests = new ArrayList<>();
        /**
         * Filled by the loader's a method, so a test can compare what was handed over with
         * controller.getPlayer().
         */
        final List<px> players = new ArrayList<>();
        final AdLoader loader = new AdLoader() {
            @Override
            public Ad getCurrentAd() {
                return null;
            }

            @Override
            public void a(px player) {
                players.add(player);
            }

            @Override
            public void release() {
            }
        };

        NamedProvider(String name) {
            this.name = name;
        }

        @Override
        public AdLoader createAdLoader(AdRequest adRequest) {
            requests.add(adRequest);
            // Every provider records the request whether or not it matches. Only the provider
            // whose name equals getProviderName returns its loader; the others return null.
            return name.equals(adRequest.getProviderName()) ? loader : null;
        }
    }

    static final class OtherProvider extends NamedProvider {
        OtherProvider() {
            super("other");
        }
    }

    @Test
    public void adRequestIsServedByTheFirstProviderThatKnowsIt() throws Exception {
        NamedProvider other = new OtherProvider();
        NamedProvider vast = new NamedProvider("vast");
        // other is registered first; the assertions show it is asked first, declines, and the
        // request then reaches vast.
        Adverts.register(other);
        Adverts.register(vast);
        // Without a licence the registration check refuses playback at once, without a request.
        PlayerSDK.licenseLoader = null;
        setSdkContext(context);

        // Opened and prepared as AsyncPlayerLoader does once the initialization has passed
        PlayerConfig config = new PlayerConfig.Builder("http://127.0.0.1:1/vod/movie.mpd").adRequest(new AdRequest("vast")).get();
        controller.open(config);
        // Calls onPostExecute directly on the test thread instead of waiting for the
        // initialization; getPlayerPlugin picks the plugin from the config.
        controller.new AsyncPlayerLoader(controller.getPlayerPlugin(config)).onPostExecute(null);

        // other saw the request first, and that request was addressed to vast.
        assertEquals("vast", other.requests.get(0).getProviderName());
        assertEquals(1, vast.requests.size());
        assertSame(vast.loader, controller.getAdLoader());
        // The loader was handed exactly the controller's player, once.
        assertEquals(Arrays.asList(controller.getPlayer()), vast.players);
    }

    /** A timeline of periods with the given ids, each 10 s long. */
    private static qt timeline(final String... ids) {
        // The overrides answer with fixed values: c() returns 1, b() returns the number of ids,
        // the window getter returns its argument unchanged, and the period getter fills in id,
        // duration and offset.
        return new mivevan.Timeline() {
            @Override
            public int c() {
                return 1;
            }

            @Override
            public int b() {
                return ids.length;
            }

            @Override
            public qt.b a(int windowIndex, qt.b window) {
                return window;
            }

            @Override
            public qt.a a(int periodIndex, qt.a period, boolean setIds) {
                period.a_5 = ids[periodIndex];
                period.durationUs = 10_000_000L;
                // Period i starts at i times 10 s; for example, mid at index 2 starts at
                // 20_000_000 µs.
                period.positionInWindowUs = periodIndex * 10_000_000L;
                return period;
            }
        };
    }

    @Test
    public void adPeriodsAreReportedAsPreMidAndPostrolls() {
        final List<String> adIds = Arrays.asList("pre", "mid", "post");
        controller.setPeriodInfoProvider(new PeriodInfoProvider() {
            @Override
            public PeriodInfo getPeriodInfo(qt.a period) {
                // A period counts as an ad when its id is in adIds, so content-1 and content-2
                // play as content.
                return new PeriodInfo(adIds.contains(period.a_5));
            }
        });
        final List<String> events = new ArrayList<>();
        controller.getAdInterface().addAdListener(new AdInterface.Listener() {
            @Override
            public void onAdStarted(Ad ad) {
                // Each start is logged as id, position and duration in milliseconds.
                events.add(ad.id + ":" + ad.position + ":" + ad.durationMs);
            }

            @Override
            public void onAdSetPlaybackPosition(long positionMs) {
            }

            @Override
            public void onAdCompleted() {
                events.add("completed");
            }
        });

        qt timeline = timeline("pre", "content-1", "mid", "content-2", "post");
        // The whole timeline is announced first, then every period in order, the same way the
        // player would change periods.
        controller.getPlayerListeners().fireTimelineChanged(timeline);
        for (int i = 0; i < timeline.b(); i++) {
            controller.getPlayerListeners().firePeriodChanged(timeline.a(i, new qt.a(), true));
        }
        // A null period after the last one ends the postroll; without it, post would never get its
        // completed event.
        controller.getPlayerListeners().firePeriodChanged(null);
        // The listener calls are posted to the main looper, and idle runs them before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // Ad positions count ads (0, 1, 2), not period indexes (0, 2, 4), and 10_000_000 µs is
        // reported as 10000 ms. Each ad completes when the next period, content or null, arrives.
        assertEquals(Arrays.asList("pre:0:10000", "completed", "mid:1:10000", "completed", "post:2:10000", "completed"), events);
    }
}
