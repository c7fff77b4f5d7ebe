/*
 * Watches timed metadata for DASH callback event messages and issues one HTTP request for each on
 * a single background thread. onMetadata keeps only wj entries whose scheme starts with the
 * callback prefix and whose a_6 is set, and queues a task that opens a connection to the URL built
 * from it. Tasks run one at a time in arrival order, and only the response code or the error
 * message is logged. setEnabled flips a flag that onMetadata checks on each call.
 */
package com.branovex.android.player;

import com.branovex.utils.Log;

import mivevan.afs;
import mivevan.wd;
import mivevan.wj;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class DashCallbackListener implements MetadataListener {

    private static final String TAG = "DashCallbackListener";
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Starts false, so callbacks fire until setEnabled(false) is called.
     */
    private boolean disabled;

    DashCallbackListener() {

    }

    private static boolean isPlayerCallbackEvent(String schemeIdUri, String value) {
        return schemeIdUri != null && schemeIdUri.startsWith("urn:mpeg:dash:event:callback");
    }

    @Override
    public void onMetadata(List<wd.a> metadata) {
        // Metadata arriving while disabled is dropped, not kept for later.
        if (disabled)
            return;

        for (wd.a entry : metadata) {
            if (entry instanceof wj) {
                final wj eventMessage = (wj) entry;
                if (isPlayerCallbackEvent(eventMessage.a_4, eventMessage.b)) {
                    if (eventMessage.a_6 != null) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                HttpURLConnection httpClient = null;
                                try {
                                    URL url = new URL(afs.a(eventMessage.a_6));
                                    Log.d(TAG, "Executing dash callback to:" + url.toString());
                                    httpClient = (HttpURLConnection) url.openConnection();
                                    httpClient.connect();
                                    Log.d(TAG, "Dash callback response: " + httpClient.getResponseCode());
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while executing dash callback: " + e.getMessage());
                                } finally {
                                    if (httpClient != null) {
                                        httpClient.disconnect();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    void setEnabled(boolean enabled) {
        this.disabled = !enabled;
    }
}
