/*
 * Reports voucher usage for paid content to a server with a GET request, and keeps a per-voucher
 * boolean in Config recording the last outcome. onHandleIntent reads the extras and continues only
 * when the voucher is being put in use or Config already holds true for that code. postData then
 * builds the URL, calls the server and parses the first response line with JsonUtils. inUse and
 * voucherValue are fields set in onHandleIntent and read by postData, so postData depends on being
 * called after them.
 */
package de.briredex.videoplayer.lib.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import de.briredex.videoplayer.lib.model.SessionUpdateResponse;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.JsonUtils;

import mivevan.me;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SessionUpdateService extends IntentService {


    /**
     * Has no leading slash because postData inserts one between host and path.
     */
    private static final String SESSION_API_URL = "api/PaidContentApi/UpdateVoucherUsage";
    private static final String LOG_TITLE = "Update Status Service";
    public static final String ERROR_CODE_KEY = "error_code_key";
    public static final String USER_SESSION = "u";
    public static final String DEVICE_FINGER_PRINT = "dfp";
    public static final String VOUCHER_CODE = "voucher";
    public static final String HOST = "host";
    public static final String IN_USE = "flag";
    public static final String CONTENT_ID = "cId";
    public static final String NO_ERROR_CODE = "no_error_code";


    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects.
     */
    public static final int CONNECTION_TIME_OUT = 2000;
    public static final int READ_TIME_OUT = 2000;

    private String voucherValue;
    private boolean inUse;

    private static final String BASE_URL = "203.0.113.10:9093";

    public SessionUpdateService() {
        super("Session update service");
    }

    /**
     * This method is called to invoke the service. Unused params should be passed same as key and values as dummy.
     * @param intent - [Contains the params: u --> user id; dfp--> device fingerprint; host--> which paid content api to hit]
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService handles intents one at a time on a single worker thread, so these fields
        // hold one request's values at a time.
        inUse = intent.getBooleanExtra(IN_USE, false);
        voucherValue = intent.getStringExtra(VOUCHER_CODE);
        // The voucher code itself is the Config key. With inUse false, a request goes out only if
        // an earlier call stored true for this code, so a voucher never confirmed is not sent with
        // flag=false.
        boolean isVoucherCodeStored = Config.getInstance(this).getBoolean(voucherValue, false);

        if(inUse || isVoucherCodeStored) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Missing extras are still added, with null values; all five pairs end up in the query
            // string in this order.
            nameValuePairs.add(new BasicNameValuePair(USER_SESSION, intent.getStringExtra(USER_SESSION)));
            nameValuePairs.add(new BasicNameValuePair(DEVICE_FINGER_PRINT, intent.getStringExtra(DEVICE_FINGER_PRINT)));
            // Sent as "true" or "false" under the "flag" key.
            nameValuePairs.add(new BasicNameValuePair(IN_USE, String.valueOf(inUse)));
            nameValuePairs.add(new BasicNameValuePair(VOUCHER_CODE, voucherValue));
            nameValuePairs.add(new BasicNameValuePair(CONTENT_ID, intent.getStringExtra(CONTENT_ID)));


            String host = intent.getStringExtra(HOST);
            // A missing or empty host falls back to Config, and from there to BASE_URL.
            if (null == host || host.equalsIgnoreCase(""))
                host = Config.getInstance(this).getString("paid_content_host_key", BASE_URL);

            postData(host, SESSION_API_URL, nameValuePairs);
        }
    }

    /**
     * This method actually gets the data from server and parsers it.
     * @param hostUrl -  which paid content api to hit
     * @param path - API path
     * @param params - params for API
     */
    public void postData(String hostUrl, String path, ArrayList<NameValuePair> params) {

        String queryUrl = "";
        StringBuilder sbBuilder = new StringBuilder();
        if(!hostUrl.startsWith("http")){
            sbBuilder.append("http://");
        }
        sbBuilder.append(hostUrl).append("/").append(path);
        queryUrl = sbBuilder.toString();
        // The builder has no scheme, authority or path, so it yields only "?u=...&dfp=..." with
        // encoded values. This is appended straight after queryUrl.
        Uri.Builder builder = new Uri.Builder();

        for (NameValuePair pair : params) {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        String query = null;
        try {
            Uri uri = builder.build();
            query = uri.toString();

            Log.i(LOG_TITLE, "Query: " + queryUrl + query);

            // A bad host or port makes this throw MalformedURLException, which lands in the catch
            // below.
            URL url = new URL(queryUrl + query);
            Log.i(LOG_TITLE, "Query url: " + query);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(READ_TIME_OUT);
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setRequestMethod("GET");

            // Both 200 and 204 count as a completed call, and the body is read in either case.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                Log.i(LOG_TITLE, "Success!!! Session updated. Response code: " + conn.getResponseCode());
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                // Only the first line of the body is parsed; an empty body makes readLine return
                // null.
                String output = br.readLine();
                SessionUpdateResponse sessionUpdateResponse = JsonUtils.getSessionUpdateResponse(output);
                Log.i(LOG_TITLE, "Session updated response " + output + " " + ((null != sessionUpdateResponse) ? (sessionUpdateResponse.getSuccess() + " " + sessionUpdateResponse.getErrorCode()) : sessionUpdateResponse));
                if (null != sessionUpdateResponse) {
                    // Storing true here is what later lets calls with inUse false through
                    // onHandleIntent.
                    if (sessionUpdateResponse.getSuccess()) {
                        Config.getInstance(this).setBoolean(voucherValue, true);
                    } else {
                        // Only requests that put the voucher in use produce an intent. The error
                        // code falls back to NO_ERROR_CODE when the response has none.
                        if(inUse) {
                            Intent intent = new Intent();
                            intent.setAction("action_voucher_in_use");
                            intent.putExtra(ERROR_CODE_KEY, sessionUpdateResponse.getErrorCode() != null ? sessionUpdateResponse.getErrorCode() : NO_ERROR_CODE);
                            me.a(this).a(intent);
                        }
                        Config.getInstance(this).setBoolean(voucherValue, false);
                        Log.i(LOG_TITLE, "Session update: " + sessionUpdateResponse.getSuccess());
                    }
                } else {
                    // An unparseable response is handled like a rejection: it produces an intent
                    // only when in use, and always stores false.
                    if(inUse) {
                        Log.i(LOG_TITLE, "Session update response: " + conn.getResponseCode());
                        me.a(this).a(new Intent("action_invalid_request"));
                    }
                    Config.getInstance(this).setBoolean(voucherValue, false);
                }

            }else {
                // Other status codes leave the stored flag unchanged, unlike the parse-failure and
                // exception paths, which store false.
                Log.i(LOG_TITLE, "Session update Server is not responding. Session not updated. Response code: " + conn.getResponseCode());
                if(inUse){
                    me.a(this).a(new Intent("action_invalid_request"));
                }

            }
        }catch(Exception e){
            // Any failure ends here, including connect or read timeouts after 2000 ms and a null
            // host in postData, and the voucher is marked false.
            Log.e(LOG_TITLE, "Session update exception: "+ e.toString());
            if(inUse) {
                me.a(this).a(new Intent("action_invalid_request"));
            }
            Config.getInstance(this).setBoolean(voucherValue, false);
        }

    }


}
