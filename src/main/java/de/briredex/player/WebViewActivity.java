/*
 * Shows a web page with a loading dialog, an error view with retry, and back navigation through
 * the page history. Setup runs 250 ms after creation: it reads the start address, configures the
 * view and registers for network changes. Every reload runs ConnectionCheckTask, which requests
 * the configured domain off the UI thread. It then loads the start address or a fixed
 * connection-help page. The WebViewClient shows the page or the error view per load, clears
 * history after reloads and sends board-connect links to the video player.
 */
package de.briredex.player;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.briredex.bc.player.BaseWebViewActivity;
import de.briredex.ife.va.R;
import de.briredex.videoplayer.lib.VideoPlaybackActivity;
import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import mivevan.LocalBroadcasts;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends BaseWebViewActivity {

    /**
     * Empty until setupViews fills it from the intent; getStringExtra gives null if the "url"
     * extra is absent.
     */
    private String startUrl = "";

    private ProgressDialog progressDialog;
    private Button retryButton;
    private View errorView;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private final Handler handler = new Handler();
    private BroadcastReceiver networkReceiver;
    private ImageView backImageView;

    /**
     * True, if the history should be cleared once the next page has finished loading
     */
    private boolean reloadPending;
    /**
     * Set when a main-frame load fails and cleared at each page start; while true, onPageFinished
     * keeps the page hidden.
     */
    private boolean loadFailed;

    private void onRetryClicked(View view) {
        reload();
    }

    private void loadPage(boolean connection) {
        // Marks the coming page, so onPageFinished clears history and leaves no back step to pages
        // before the reload.
        reloadPending = true;
        if (connection)
        {
            webView.loadUrl(startUrl);
        } else {
            // Domain unreachable: load the connection-help page instead of the start address.
            webView.loadUrl("https://mobile.airline.example/info/experience/wireless.html?header=false&footer=false&cmpid=howtoconnect:ife");
        }
    }

    private boolean isNetworkConnected() {
        // Reports only whether an active network is connected, not whether the domain answers;
        // ConnectionCheckTask checks that.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void registerNetworkListener() {
        // If the service lookup gave null, no listener is registered and reloads come only from
        // the retry button.
        if (connectivityManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            registerLegacyReceiver();
        } else {
            registerNetworkCallback();
        }
    }

    private void onBackClicked(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void registerLegacyReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads only when a connected network is reported; losing the network does not
                // show the error view here.
                if (isNetworkConnected()) {
                    reload();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        LocalBroadcasts.getInstance(this).registerReceiver(networkReceiver, intentFilter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);

            networkCallback = new ConnectivityManager.NetworkCallback() {
                private void showError() {
                    showNetworkError();
                }

                private void hideError() {
                    hideNetworkError();
                }

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Network callbacks arrive off the UI thread, so view changes go through
                    // runOnUiThread; reload posts its own work there too.
                    runOnUiThread(this::hideError);
                    reload();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    runOnUiThread(this::showError);
                }
            };
            // After registration, a matching network that is already up is reported to
            // onAvailable, which starts the first reload.
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    private void reload() {
        // Posted to the UI thread because an AsyncTask must be executed from it, and network
        // callbacks call this method.
        reloadPending = true;
        runOnUiThread(this::checkConnectionAsync);
    }

    private void dismissLoadingOnUi() {
        // Lets page callbacks and onDestroy end the dialog whatever thread they run on.
        runOnUiThread(this::dismissLoading);
    }

    private void showLoading() {
        if (progressDialog == null) {
            // ProgressDialog.show creates and shows the dialog in one step; it is kept for later
            // loads and the user cannot cancel it.
            progressDialog = ProgressDialog.show(WebViewActivity.this, "Loading", "Please wait...", true);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        retryButton.setEnabled(false);
    }

    private void showNetworkError() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideNetworkError() {
        errorView.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        retryButton.setEnabled(true);
    }

    private void checkConnectionAsync() {
        // The task holds the activity only weakly, so a pending check does not keep a closed
        // screen alive.
        ConnectionCheckTask task = new ConnectionCheckTask(new WeakReference<>(this));
        task.execute();
    }

    private void setupViews() {
        Intent intent = getIntent();
        startUrl = intent.getStringExtra("url");
        if (webView != null) {
            setupWebView();
        }

        backImageView.setOnClickListener(this::onBackClicked);
        // Cookies are wiped each time the screen is set up, so pages start without stored
        // sessions.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        // Shows the error view at once when offline; onAvailable hides it again when a network
        // appears.
        if (!isNetworkConnected()) {
            showNetworkError();
        }
        registerNetworkListener();
    }

    @Override
    public void setupWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The back arrow shows only while the page history has an earlier entry.
                backImageView.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                dismissLoadingOnUi();
                if (reloadPending) {
                    webView.clearHistory();
                }
                reloadPending = false;
                // about:blank and failed loads keep the page hidden. A real page is shown, and the
                // watched-movie list is written into its storage if its address contains the
                // domain text.
                if (!url.equals("about:blank") && !loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                    trackWatchedMovie("inflight-portal.example");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
                if (!url.equals("about:blank")) {
                    hideNetworkError();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only delivered from Marshmallow on, so older releases never
                // reach the error view from here.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Log.e("WebViewActivity", String.format("Webview received error: %s | URL: %s", error.getDescription(), request.getUrl()));
                    // Only main-frame errors count, and two descriptions are ignored. A failing
                    // image leaves the page visible; a failing main document sets loadFailed and
                    // shows the error view.
                    if (request.isForMainFrame() && !error.getDescription().equals("net::ERR_CLEARTEXT_NOT_PERMITTED") && !error.getDescription().equals("net::ERR_FAILED")) {
                        loadFailed = true;
                        webView.setVisibility(View.GONE);
                        dismissLoadingOnUi();
                        showNetworkError();
                    }
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Board-connect links, recognised by prefix, open the video player with the link
                // as data instead of loading; reloadPending makes the next finished page clear
                // history.
                if (isBoardConnectUrl(url)) {
                    Intent intent = new Intent(WebViewActivity.this, VideoPlaybackActivity.class);
                    intent.setData(Uri.parse(url));
                    WebViewActivity.this.startActivity(intent);
                    reloadPending = true;
                    return true;
                }
                return url.startsWith("intent://playvideo");
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView == null || !webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webview);
        backImageView = (ImageView) findViewById(R.id.iv_image);
        errorView = findViewById(R.id.network_error_layout);
        TextView message = findViewById(R.id.network_error_message);
        message.setText(LanguageResource.getInstance(this).getValue("Server.Connection.Error"));

        retryButton = findViewById(R.id.network_error_retry_button);
        retryButton.setText(LanguageResource.getInstance(this).getValue("Video.Player.Error.TryAgain.btn"));
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Views are set up 250 ms after creation; the network listener registers once they are.
        handler.postDelayed(this::setupViews, 250);

        retryButton.setOnClickListener(this::onRetryClicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a still-pending setupViews, so a screen closed within 250 ms never registers
        // listeners.
        handler.removeCallbacksAndMessages(null);
        dismissLoadingOnUi();
        // Only one receiver or callback is registered, depending on platform version; the other
        // field stays null, and both do if the screen closes before its views are set up (they
        // then never are).
        LocalBroadcasts.getInstance(this).unregisterReceiver(networkReceiver);
        // The callback field is only set from Lollipop on, so both checks skip the unregister
        // otherwise.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewrites the watched list each time the screen returns to the foreground, if the loaded
        // page matches.
        trackWatchedMovie("inflight-portal.example");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Static, with a weak activity reference, so the check does not keep the activity alive; it
     * runs onPreExecute, doInBackground, then onPostExecute.
     */
    public static class ConnectionCheckTask extends AsyncTask<Void, Void, Boolean> {

        WeakReference<WebViewActivity> activityRef;

        public ConnectionCheckTask(WeakReference<WebViewActivity> activityRefParam) {
            this.activityRef = activityRefParam;
        }

        protected Boolean checkReachability(Void... voids) {

            // Any failure below, such as a bad address or a timeout, leaves the result false.
            boolean isReachable = false;
            WebViewActivity activity = activityRef.get();

            if (activity.isNetworkConnected()) {
                // Uses the same domain lookup as the tutorial screen: domain key, then
                // "domain_constant_key", then the built-in default.
                String baseUrl = Config.getInstance(activity).getString(AppConstants.DOMAIN_NAME_KEY, Config.getInstance(activity).getString("domain_constant_key", "https://www.inflight-portal.example"));
                Boolean redirect = false;
                try {
                    URL url = new URL(baseUrl);
                    HttpURLConnection conn;

                    do {
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(60000);
                        conn.setConnectTimeout(60000);
                        conn.setRequestMethod("GET");

                        int responseCode = conn.getResponseCode();

                        Log.i("WebViewActivity", "Response code: " + conn.getResponseCode());

                        // Follows 301, 302 and 303 by hand, opening a new connection to the
                        // Location header each time; for example, 302 then 200 counts as
                        // reachable.
                        redirect = (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER);

                        if (redirect) {
                            String newUrl = conn.getHeaderField("Location");

                            url = new URL(newUrl);
                            conn.disconnect();
                        }

                    } while (redirect);
                    // Only a final 200 or 204 counts; a 404 or 500 returns false, so loadPage
                    // shows the help page.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                        isReachable = true;
                    }
                } catch (Exception e) {
                    Log.i("WebViewActivity", "Asynctask Exception");
                }
            }
            return isReachable;
        }

        /**
         * Skipped once the activity has been collected; otherwise loadPage picks the start address
         * or the help page.
         */
        protected void handleResult(Boolean isConnected) {
            WebViewActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadPage(isConnected);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkReachability(voids);
        }

        // onPostExecute hands the result to the activity.
        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background check, so the loading dialog appears
            // first.
            super.onPreExecute();
            WebViewActivity activity = activityRef.get();
            if (activity != null) {
                activity.showLoading();
            }

        }
    }
}
