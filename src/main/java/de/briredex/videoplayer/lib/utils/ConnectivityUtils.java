/*
 * Reports whether the device has network access, either at once from the active network info, or
 * asynchronously by sending an HTTP GET to a status URL. The asynchronous check first looks at the
 * local connection. If that is up, it starts BoardConnectAvailableTask, which follows redirects on
 * a background thread and hands a single boolean to the caller's PingHandler. The result is true
 * only when the final response is 200 or 204.
 */
package de.briredex.videoplayer.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectivityUtils {
    private static String pingUrl = null;
    private static boolean pingStatus = false;

    /**
     * With no active connection the handler is called right away, on the caller's thread, with
     * false, and no request is made. Otherwise the answer arrives later through the AsyncTask's
     * onPostExecute. AsyncTask needs execute to be called from the main thread, so this method
     * should be too.
     */
    public static void isNetworkAvailable(Context context, String statusURL, final PingHandler handler) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts the same as having no active network.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            new BoardConnectAvailableTask(statusURL, handler).execute();
        } else {
            handler.handlePingResponse(false);
        }
    }

    /**
     * Looks only at local connection state and sends no request, so a network that is connecting
     * but has no route to the server still returns true.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Runs the HTTP check off the main thread. onPostExecute then delivers its Boolean result to
     * the handler on the main thread.
     */
    static class BoardConnectAvailableTask extends AsyncTask<Void, Void, Boolean> {
        PingHandler handler;
        String strUrl;
        boolean pingStatus;

        BoardConnectAvailableTask(String strUrl, PingHandler handler) {
            this.handler = handler;
            this.strUrl = strUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean blnResult = false;

            try {
                URL url = new URL(strUrl);
                HttpURLConnection hConn = null;
                boolean blnRedirect;
                // follow redirects until a final response is reached
                do {
                    hConn = (HttpURLConnection) url.openConnection();
                    // These limits apply to each hop, so one hop can take up to 60 s to connect
                    // plus 60 s to read.
                    hConn.setReadTimeout(60 * 1000);
                    hConn.setConnectTimeout(60 * 1000);
                    hConn.setRequestMethod("GET");
                    int statusCode = hConn.getResponseCode();
                    // Only 301, 302 and 303 are followed. A 307 or 308 counts as the final
                    // response and yields false.
                    blnRedirect = (statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                            statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                            statusCode == HttpURLConnection.HTTP_SEE_OTHER);
                    if (blnRedirect) {
                        url = new URL(hConn.getHeaderField("Location"));
                        hConn.disconnect();
                    }

                } while (blnRedirect);

                // Only 200 and 204 count as reachable. For example, a final 404 or a 500 returns
                // false.
                if (hConn.getResponseCode() == HttpURLConnection.HTTP_OK || hConn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    blnResult = true;
                }

            } catch (Exception ex) {
                Log.d("Connectivity Utils", ex.toString());
            }

            return blnResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handler.handlePingResponse(result);
        }
    }
}
