// Stand-in for the obfuscated Piwik tracker SDK's Piwik (a = getInstance): keeps the context and
// sends each tracked event, one HTTP GET per event, on its own thread.
package mivevan;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class apz {

    private static apz instance;

    private final Context context;
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor();

    private apz(Context context) {
        this.context = context;
    }

    /** Piwik.getInstance(context). */
    public static synchronized apz a(Context context) {
        if (instance == null)
            instance = new apz(context.getApplicationContext());
        return instance;
    }

    /** Sends the event's parameters as the query of a GET to the tracker URL. */
    void dispatch(final URL apiUrl, Map<String, String> params) {
        final StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + query.toString()).openConnection();
                    Log.d("PIWIK", "dispatched " + conn.getResponseCode() + " " + conn.getURL());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.w("PIWIK", "dispatch failed", e);
                }
            }
        });
    }
}
