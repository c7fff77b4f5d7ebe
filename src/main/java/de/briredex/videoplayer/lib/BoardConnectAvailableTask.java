/*
 * Checks on a background thread whether the configured portal domain answers. It first asks
 * Android whether an active network is connected, then sends GET requests to the domain stored in
 * Config, following 301, 302 and 303 Location headers until a response that is not a redirect.
 * Only a final 200 or 204 yields true; a malformed URL or an IOException yields false. Callers
 * pass callbacks: AsyncTask runs onPreExecute before the background work and hands the Boolean to
 * onPostExecute on the UI thread.
 */
package de.briredex.videoplayer.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BoardConnectAvailableTask extends AsyncTask<Void,Void,Boolean> {

  public interface BoardConnectAvailableCallbacks {
    void onPreExecute();
    void onPostExecute(boolean result);
  }

  private static final String LOG_TITLE = "ConnectivityTest";

  private Context applicationContext;
  private BoardConnectAvailableCallbacks callbacks;

  public BoardConnectAvailableTask(Context context, BoardConnectAvailableCallbacks callbacks) {
    this.applicationContext = context;
    this.callbacks = callbacks;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    return checkConnectivity();
  }

  private Boolean checkConnectivity() {
    Boolean result = false;
    if (isNetworkAvailable()) {
      // The value under DOMAIN_NAME_KEY wins; if it is absent, the value under
      // "domain_constant_key" is used, then the hard-coded portal URL.
      String defaultDomain = Config.getInstance(applicationContext).getString("domain_constant_key", "https://www.inflight-portal.example");
      String domain = Config.getInstance(applicationContext).getString(AppConstants.DOMAIN_NAME_KEY, defaultDomain);
      try {
        URL url = new URL(domain);
        boolean redirect;
        HttpURLConnection connection;
        // follow 301/302/303 responses until a final response arrives
        do {
          redirect = false;
          connection = (HttpURLConnection) url.openConnection();
          // Both timeouts are 60,000 ms and apply to each request in a redirect chain, so a silent
          // host can hold the task for about a minute per hop.
          connection.setReadTimeout(1000 * 60);
          connection.setConnectTimeout(1000 * 60);
          connection.setRequestMethod("GET");
          int resCode = connection.getResponseCode();

          Log.i(LOG_TITLE,"Response code: "+connection.getResponseCode());

          if (resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_SEE_OTHER) {
            redirect = true;
          }

          if (redirect) {
            // A redirect without a Location header makes new URL(null) throw
            // MalformedURLException, which ends the check with false.
            url = new URL(connection.getHeaderField("Location"));
            connection.disconnect();
          }
        } while(redirect);

        // Any other final code, such as 404 or 500, leaves the result false.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
          result = true;
        }


      } catch (MalformedURLException e) {
        // unreachable domain counts as not available

      } catch (IOException e1) {
        // unreachable domain counts as not available
      }
    }

    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    callbacks.onPostExecute(result);
  }

  @Override
  protected void onPreExecute() {
    callbacks.onPreExecute();
  }

  /**
   * Returns false when there is no ConnectivityManager, no active network, or an active network
   * that is not connected.
   */
  private boolean isNetworkAvailable() {
    boolean result = false;
    NetworkInfo networkInfo;
    ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected()) {
        result = true;
      }
    }
    return result;
  }
}
