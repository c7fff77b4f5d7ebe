package de.briredex.bc.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import de.briredex.videoplayer.lib.utils.Config;

import mivevan.WatchedMovies;

/**
 * This is a helper base activity that offers convenient methods to add PDF support and to set the current movie
 * to "watched".
 */

public abstract class BaseWebViewActivity extends AppCompatActivity {

    protected WebView webView;


    /**
     * Opens a downloaded PDF in an external viewer if the MIME type is a PDF.
     */
    private void openPdf(String url, String userAgent, String contentDisposition, String mimeType,
                         long contentLength) {
        if (mimeType.equalsIgnoreCase("application/pdf")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     *
     * @param script The script to run, for example "javascript:alert('AlertMessage')"
     */
    private void runScript(String script) {
        // evaluateJavascript exists only from KitKat on; older releases run the script by loading
        // it as a URL instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * Resets the web view and configures its settings, download listener and client.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        // History, form data and cache are wiped before configuring, so each setup starts from an
        // empty web view.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);

        // Hardware layers from KitKat on, software layers below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may still pull HTTP resources; without this, Lollipop and
            // later would block them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Every download is routed to openPdf, which ignores anything whose MIME type is not
        // application/pdf.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength)

                -> BaseWebViewActivity.this.openPdf(url, userAgent, contentDisposition, mimeType, contentLength));
        setupWebViewClient(webView);
    }

    protected abstract void setupWebViewClient(WebView webView);

    /**
     * Writes the recently watched movies into the LocalStorage of the webview, if the current URL
     * contains the given text.
     *
     * @param id text the current URL has to contain.
     */
    public void trackWatchedMovie(String id) {
        // Does nothing until the web view exists and has a URL; the URL must contain the id text.
        if(webView != null && webView.getUrl() != null && webView.getUrl().contains(id)) {
            setLocalStorageItem("recentlyWatchedMovies", WatchedMovies.serialize(Config.getInstance(this)));
        }
    }

    protected void setLocalStorageItem(String key, String value) {
        // Both parts are escaped because they are inserted into single-quoted JavaScript literals;
        // a quote in a value would otherwise end the string.
        String script = String.format("localStorage.setItem('%s','%s');", escapeForScript(key), escapeForScript(value));
        runScript(script);
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeForScript(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled again.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Throws NullPointerException when url is null.
     */
    public boolean isBoardConnectUrl(String url) {
        return url.startsWith("va-boardconnect")
                || url.startsWith("wl-boardconnect");
    }

}
