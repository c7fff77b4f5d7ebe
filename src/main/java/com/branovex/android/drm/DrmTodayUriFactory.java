/*
 * Builds DRMtoday license requests from a DrmTodayConfiguration. appendRequestProperties fills a
 * caller-supplied header map, and createLicenseUri returns a Uri.Builder for the configured URL
 * carrying tracking and time query parameters. Both read configuration fields directly, and the
 * timestamp comes from the shared TIME_FORMAT.
 */
package com.branovex.android.drm;

import android.net.Uri;
import android.util.Base64;

import com.branovex.utils.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DrmTodayUriFactory {
    private static final String TAG = "DrmTodayUriFactory";

    private static final String DRMTODAY_DRM_TIME_PARAM = "drmTime";
    private static final String DRMTODAY_USER_ID_PARAM = "userId";
    private static final String DRMTODAY_SESSION_ID_PARAM = "sessionId";
    private static final String DRMTODAY_ASSET_ID_PARAM = "assetId";
    private static final String DRMTODAY_VARIANT_ID_PARAM = "variantId";
    private static final String DRMTODAY_LOG_REQUEST_ID_PARAM = "logRequestId";


    /**
     * Uses a basic ISO 8601 layout with milliseconds and a literal Z. Locale.US keeps the output
     * independent of the device locale.
     */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);

    static {
        // The pattern prints Z as plain text, so the zone must be UTC for that suffix to hold.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Writes into the caller's map and overwrites keys already there. The custom-data JSON is
     * Base64-encoded with NO_WRAP because default wrapping inserts line breaks, which a header
     * value cannot contain.
     */
    public static void appendRequestProperties(DrmTodayConfiguration configuration, Map<String, String> requestProperties) {

        String jsonCustomData = configuration.getCustomDataJSON();
        Log.d(TAG, "DRMToday Custom data: " + jsonCustomData);
        String customData = Base64.encodeToString(jsonCustomData.getBytes(), Base64.NO_WRAP);
        requestProperties.put("dt-custom-data", customData);

        if (configuration.authToken != null) {
            Log.d(TAG, "Adding authToken to request properties");
            requestProperties.put("x-dt-auth-token", configuration.authToken);
        }

        // Only PlayReady and Widevine set a Content-Type. Any other drm leaves whatever the map
        // already held.
        if (configuration.drm == Drm.Playready) {
            Log.d(TAG, "Setting content-type to text/xml");
            requestProperties.put("Content-Type", "text/xml");
        } else if (configuration.drm == Drm.Widevine) {
            Log.d(TAG, "Setting content-type to application/octet-stream");
            requestProperties.put("Content-Type", "application/octet-stream");
        }

        // PlayReady license requests are SOAP calls, so they also need this action header.
        if (configuration.drm == Drm.Playready) {
            // Add content acquisition headers for PlayReady
            Log.d(TAG, "Setting SOAPAction for PlayReady request");
            requestProperties.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
    }

    public static Uri.Builder createLicenseUri(DrmTodayConfiguration configuration) {
        return createLicenseUri(configuration, getTimeStampInISO8601Format());
    }

    /**
     * logRequestId, sessionId, userId and drmTime are always appended, in that order. assetId and
     * variantId are added only when non-empty. The caller gets the builder back and can still add
     * parameters before build.
     */
    public static Uri.Builder createLicenseUri(DrmTodayConfiguration configuration, String drmTimeStamp) {
        if (configuration == null) {
            throw new NullPointerException("No DRMToday configuration specified");
        }

        if (configuration.url == null) {
            throw new NullPointerException("No DRMToday URL specified in configuration");
        }

        Uri configuredUrl = Uri.parse(configuration.getUrl());
        Uri.Builder builder = configuredUrl.buildUpon();

        builder.appendQueryParameter(DRMTODAY_LOG_REQUEST_ID_PARAM, configuration.requestId)
                .appendQueryParameter(DRMTODAY_SESSION_ID_PARAM, configuration.sessionId)
                .appendQueryParameter(DRMTODAY_USER_ID_PARAM, configuration.userId)
                .appendQueryParameter(DRMTODAY_DRM_TIME_PARAM, drmTimeStamp);
        if (configuration.assetId != null && !configuration.assetId.isEmpty()) {
            builder.appendQueryParameter(DRMTODAY_ASSET_ID_PARAM, configuration.assetId);
        }
        if (configuration.variantId != null && !configuration.variantId.isEmpty()) {
            builder.appendQueryParameter(DRMTODAY_VARIANT_ID_PARAM, configuration.variantId);
        }
        return builder;
    }

    /**
     * Reads the clock at call time, so each URI from the one-argument overload carries the moment
     * it was built.
     */
    private static String getTimeStampInISO8601Format() {
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        return TIME_FORMAT.format(date);
    }
}
