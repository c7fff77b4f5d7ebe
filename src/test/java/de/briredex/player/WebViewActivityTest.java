/*
 * Drives WebViewActivity through network changes by hand. The tests call onAvailable or onLost on
 * each ConnectivityManager callback the activity registered, as the platform would. With a network
 * the activity loads the intent's url, and without one the error layout replaces the page; retry
 * checks again and loads the offline page when the portal no longer answers. Robolectric's WebView
 * fetches nothing, so loads are read from its shadow and WebViewClient callbacks are called
 * directly.
 */
package de.briredex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import de.briredex.ife.va.R;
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
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Compared exactly with the last loaded url once a retry finds the portal gone.
     */
    private static final String OFFLINE_PAGE =
            "https://mobile.airline.example/info/experience/wireless.html?header=false&footer=false&cmpid=howtoconnect:ife";

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        PortalStub.stop();
        AppHost.reset();
    }

    @Test
    public void loadsThePortalAndShowsTheNetworkErrorWithRetry() throws Exception {
        String domain = PortalStub.start(0, 0).url();
        Config.getInstance(RuntimeEnvironment.getApplication()).setString(AppConstants.DOMAIN_NAME_KEY, domain);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", domain))
                .setup().get();
        // Runs the first 250 ms of work the activity posted before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        WebView webView = activity.findViewById(R.id.webview);
        View errorView = activity.findViewById(R.id.network_error_layout);
        assertEquals("The portal cannot be reached. Please check that you are connected to the on-board Wi-Fi.",
                ((TextView) activity.findViewById(R.id.network_error_message)).getText().toString());
        Button retry = activity.findViewById(R.id.network_error_retry_button);
        assertEquals("Try again", retry.getText().toString());

        // The platform reports the network: the connection check runs and the portal loads.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same Network object is later reported as lost, so only its identity matters here.
        Network network = ShadowNetwork.newInstance(1);
        // Every registered callback hears of the network, as each listener would from the
        // platform.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // The load follows the connection check, so the looper is run until the WebView shadow
        // records the domain.
        AppHost.await(() -> domain.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(domain, shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView never finishes a page on its own, so onPageFinished is called by
        // hand to reach the state where the page is shown.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, domain);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(retry.isEnabled());
        // An image of the page that fails to load leaves the page on screen.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(domain + "/logo.png") : false);
        // A refused connection for a sub-resource; the page and the hidden error layout must stay
        // as they are.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, errorView.getVisibility());

        // Network lost: the error layout replaces the page.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        // The idle lets any work the callback posted to the main thread run before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Retry with the portal gone loads the offline page.
        PortalStub.stop();
        // With the portal stopped the check fails, so the retry ends on the offline page instead
        // of the domain.
        retry.performClick();
        AppHost.await(() -> OFFLINE_PAGE.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(OFFLINE_PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void networkReportedAtRegistrationLoadsTheIntentUrl() throws Exception {
        String domain = PortalStub.start(0, 0).url();
        Config.getInstance(RuntimeEnvironment.getApplication()).setString(AppConstants.DOMAIN_NAME_KEY, domain);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", domain))
                .setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);

        // As the platform does, each callback hears of the network as it registers; the portal
        // answers while the app's clock runs slower, within the first 250 ms.
        Set<ConnectivityManager.NetworkCallback> told = new HashSet<>();
        AppHost.await(() -> {
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                if (told.add(callback)) {
                    callback.onAvailable(network);
                }
            }
            // Each round moves the looper clock only 10 ms while AppHost.await sleeps 50 ms real
            // time, so 25 rounds cover the first 250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return shadowOf(webView).getLastLoadedUrl() != null;
        });
        assertEquals(domain, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void screenClosedBeforeItsViewsAreSetUpLeavesNoListener() {
        // No url extra is given, and the activity is destroyed right after setup, before its
        // posted work has run.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().destroy().get();
        // The posted work runs only after destroy, so an empty list shows it registered nothing
        // once the screen was gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }
}
