/*
 * Fetches Widevine licenses and provisioning replies over HTTP POST and keeps some state from the
 * last license reply. executeKeyRequest builds or takes the target URI, adds headers and the
 * stored tracking token, and runs the request through the request modifiers in list order. It then
 * posts the request and runs the reply through the response modifiers. Next it checks the reply
 * headers for an error code and records the server Date header, the supported key IDs and the
 * tracking token. It returns the base64-decoded license. executeProvisionRequest uses the same
 * modifier chain but does no JSON parsing, and reset clears the token and key IDs but leaves the
 * recorded server time.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmTodayResponseCode;
import com.branovex.android.drm.DrmTodayUriFactory;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;

import mivevan.sd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class WidevineDrmTodayCallback implements DrmConfigurationCallback, ExtendedMediaDrmCallback {

    /**
     * One header name serves both ways: it is read from license replies and sent back on the next
     * license request.
     */
    private static final String DRMTODAY_CSL_TRACKING_TOKEN_HEADER = "x-dt-csl-tracking-token";
    private static final String TAG = "DRMTodayCallback";
    public static final String DRMTODAY_WIDEVINE_LICENSE_BASE_PATH = "license-proxy-widevine/cenc/";
    public static final String LICENSE_NOT_FOUND = "License Key not found";

    /**
     * Locale.US keeps day and month names parsing in English whatever the device locale is.
     */
    public static final SimpleDateFormat DATE_FORMAT_SERVER_DATE = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    private DrmTodayConfiguration configuration;
    private String cslTrackingToken;
    private List<UUID> keyIdsFromLastRequest;
    /**
     * -1 means no Date header has been parsed yet; reset does not restore it.
     */
    private long serverTimeLastRequest;
    private final List<RequestModifier> requestModifiers;
    private final List<ResponseModifier> responseModifiers;
    private final int connectionTimeoutMs, readTimeoutMs;

    static final String KEY_ASSET_ID = "assetId";
    static final String KEY_VARIANT_ID = "variantId";
    static final String KEY_LOG_REQUEST_ID = "logRequestId";

    WidevineDrmTodayCallback(DrmTodayConfiguration configuration, List<RequestModifier> requestModifiers,
                             List<ResponseModifier> responseModifiers) {
        this(configuration, requestModifiers, responseModifiers, -1, -1);
    }

    WidevineDrmTodayCallback(DrmTodayConfiguration configuration, List<RequestModifier> requestModifiers,
                             List<ResponseModifier> responseModifiers,
                             int connectTimeoutMs, int readTimeoutMs) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
        this.serverTimeLastRequest = -1;
        this.connectionTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    /**
     * Only the first header value is kept, and an absent header leaves the earlier token in place,
     * so one token carries across requests until reset. The lookup is an exact-case HashMap get on
     * the lowercase name.
     */
    private void extractCslTrackingToken(HashMap<String, List<String>> responseProperties) {
        List<String> cslTrackingTokens = responseProperties.get(DRMTODAY_CSL_TRACKING_TOKEN_HEADER);
        if (cslTrackingTokens != null) {
            if (cslTrackingTokens.size() > 1) {
                Log.w(TAG, "Found more than one tracking token in response header");
            }
            if (cslTrackingTokens.size() >= 1) {
                cslTrackingToken = cslTrackingTokens.get(0);
                Log.d(TAG, "Extracted CSL Tracking token " + cslTrackingToken);
            }
        }
    }

    /**
     * A fresh list replaces the old one. On any failure, such as a missing supported_tracks array
     * or a bad key_id, whichever list is current is cleared. A failed parse therefore leaves an
     * empty list rather than stale or partial IDs.
     */
    private void extractSupportedKeyIds(JSONObject jsonObject) {
        try {
            JSONArray supportedTracks = jsonObject.getJSONArray("supported_tracks");
            keyIdsFromLastRequest = new ArrayList<>();
            for (int i = 0; i < supportedTracks.length(); i++) {
                JSONObject track = supportedTracks.getJSONObject(i);
                UUID uuid = DrmUtils.createUuid(track.getString("key_id"));
                Log.i(TAG, "Found license support for KID: " + uuid + " [" + track.getString("type") + "]");
                keyIdsFromLastRequest.add(uuid);
            }
        } catch (Exception ex) {
            if (keyIdsFromLastRequest != null) {
                keyIdsFromLastRequest.clear();
            }
            Log.w(TAG, "Unable to extract supported track KID(s) from response. Skipping.");
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, sd.a request) throws DrmTodayException {
        Uri uri;

        byte[] data = request.a_4();
        Map<String, String> properties = null;

        String defaultUri = request.a();

        // We create the Widevine license URI from our baseUrl if no default URI is present
        if (TextUtils.isEmpty(defaultUri)) {
            // Setup properties
            Uri.Builder builder = DrmTodayUriFactory.createLicenseUri(configuration);
            if (!configuration.isDRMTodayMobile) {
                builder.appendEncodedPath(WidevineDrmTodayCallback.DRMTODAY_WIDEVINE_LICENSE_BASE_PATH);
            }
            uri = builder.build();
            properties = new HashMap<String, String>();
            DrmTodayUriFactory.appendRequestProperties(configuration, properties);
        } else {
            uri = Uri.parse(defaultUri);
        }

        Log.i(TAG, "Executing DRMToday request to : " + uri);

        HashMap<String, List<String>> responseProperties = new HashMap<>();

        // The token from an earlier reply is echoed back. properties can still be null here when
        // an explicit URI was given, so the map is created lazily.
        if (cslTrackingToken != null) {
            Log.d(TAG, "Attaching CSL Tracking token");
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put(DRMTODAY_CSL_TRACKING_TOKEN_HEADER, cslTrackingToken);
        }

        // Each modifier receives the previous modifier's output, and any of them may replace the
        // URI, headers or body that are actually sent.
        if (requestModifiers != null) {
            Request req = new Request(4, uri, properties, data);
            for (int i = 0; i < requestModifiers.size(); i++) {
                req = requestModifiers.get(i).onRequest(req);
            }
            data = req.getData();
            properties = req.headers;
            uri = req.getUri();
        }

        byte[] response;
        try {
            // responseProperties is the map that is later read for the error code, the Date header
            // and the tracking token.
            response = DrmUtils.executePost(uri.toString(), data, properties, responseProperties, connectionTimeoutMs, readTimeoutMs);

            // Modify the response if needed
            if (responseModifiers != null) {
                Response r = new Response(4, uri, responseProperties, response);
                for (int i = 0; i < responseModifiers.size(); i++) {
                    r = responseModifiers.get(i).onResponse(r);
                }
                response = r.getData();
            }

        } catch (FileNotFoundException notFound) {
            // Here we handle 404 explicitly
            // We use it to indicate to our users that the act of fetching the Widevine key failed
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException ex) {
            // Check if we got an exception (thrown by a response interceptor)
            // in that case we forward the original exception in it
            Throwable t = ex.getCause();
            // A response modifier can raise its own DrmTodayException by throwing an IOException
            // with that exception as its cause, and it is rethrown unchanged.
            if (t != null && t instanceof DrmTodayException) {
                throw (DrmTodayException) t;
            }
            // Otherwise we wrap the original IO exception
            throw new DrmTodayException("Error during license acquisition", 4, ex);
        }

        // The error check runs before anything is recorded, so a rejected reply leaves the server
        // time, key IDs and token from the previous request untouched.
        DrmTodayException exception = DrmTodayException.create(DrmTodayResponseCode.create(responseProperties));
        if (exception != null) {
            throw exception;
        }

        // If no error code was included we extract the DRMToday server's date
        List<String> headerValues = responseProperties.get("Date");
        // Only the first Date value is used. A parse failure is only logged and keeps the previous
        // time.
        if (headerValues != null && headerValues.size() > 0) {
            String dateOriginHeader = headerValues.get(0);
            try {
                Date serverTime = DATE_FORMAT_SERVER_DATE.parse(dateOriginHeader);
                serverTimeLastRequest = serverTime.getTime();
            } catch (ParseException e) {
                Log.w(TAG, "Could not parse origin Date: " + e);
            }
        }

        String licenseString;

        try {
            // The body must be a JSON object with a license string. Key IDs are extracted before
            // the license is read, so they are updated even when the license field is missing and
            // an exception follows.
            JSONObject object = new JSONObject(new String(response));
            extractSupportedKeyIds(object);
            licenseString = object.getString("license");
        } catch (JSONException e) {
            Log.e(TAG, "Error while parsing DRMToday response: " + new String(response), e);
            throw new DrmTodayException("Error while parsing response", 0, e);
        }

        // The token is taken only after the body parsed, so a malformed reply does not replace it.
        extractCslTrackingToken(responseProperties);

        return Base64.decode(licenseString, Base64.DEFAULT);
    }


    @Override
    public byte[] executeProvisionRequest(UUID uuid, sd.c request) throws DrmTodayException {
        // The '&' separator means the value it is appended to must already carry a query string.
        String path = request.a() + "&signedRequest=" + new String(request.a_4());
        try {
            Log.i(TAG, "Executing DRMToday Provisioning request to : " + path);

            byte[] data = null;
            Map<String, String> properties = null;
            byte[] result;

            // With no modifiers the post goes out with null body and headers. Modifiers start from
            // a request holding only the URI.
            if (requestModifiers != null) {
                Request req = new Request(3, Uri.parse(path), null, null);
                for (int i = 0; i < requestModifiers.size(); i++) {
                    req = requestModifiers.get(i).onRequest(req);
                }
                data = req.getData();
                properties = req.headers;
                path = req.getUri().toString();
            }

            HashMap<String, List<String>> responseProperties = new HashMap<String, List<String>>();

            result = DrmUtils.executePost(path, data, properties, responseProperties, connectionTimeoutMs, readTimeoutMs);
            // Modify the response if needed
            if (responseModifiers != null) {
                // The URI is re-parsed from path, so it reflects any change made by a request
                // modifier.
                Response r = new Response(3, Uri.parse(path), responseProperties, result);
                for (int i = 0; i < responseModifiers.size(); i++) {
                    r = responseModifiers.get(i).onResponse(r);
                }
                result = r.getData();
            }
            return result;

        } catch (IOException ex) {
            // Every IO failure, including not-found and modifier-wrapped exceptions, is wrapped
            // here without being unwrapped, unlike in executeKeyRequest.
            throw new DrmTodayException("Provisioning failed", 5, ex);
        }
    }

    @Override
    public long getServerDateForLastRequest() {
        return serverTimeLastRequest;
    }

    @Override
    public List<UUID> getSupportedKeyIdsForLastRequest() {
        // A copy is returned, so callers cannot alter the stored list. The result is null if no
        // key request has yet reached the supported_tracks step.
        return keyIdsFromLastRequest == null ? null : new ArrayList<UUID>(keyIdsFromLastRequest);
    }

    @Override
    public void reset() {
        cslTrackingToken = null;
        if (keyIdsFromLastRequest != null) {
            keyIdsFromLastRequest.clear();
        }
    }

    @Override
    public void updateDrmConfiguration(DrmConfiguration configuration) {
        // The argument must be a DrmTodayConfiguration or the cast throws. The new value affects
        // only later key requests, since provisioning never reads the configuration.
        this.configuration = (DrmTodayConfiguration) configuration;
    }

}
