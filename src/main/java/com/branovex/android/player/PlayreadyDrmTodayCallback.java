/*
 * Sends PlayReady license and provisioning requests as HTTP POSTs through DrmUtils.executePost.
 * Each request first passes through the request modifiers, and each result passes through the
 * response modifiers. executeKeyRequest builds the license URL and headers from the current
 * DrmTodayConfiguration. It throws when the response headers carry a DRMToday error code.
 * executeProvisionRequest posts to the URL the request carries and adds no configuration headers.
 * updateDrmConfiguration can replace the configuration between calls, and the next key request
 * reads the new one.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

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
import mivevan.sg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lint treats calls in this class as targeting JELLY_BEAN_MR2, so it must not run on older API
 * levels.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class PlayreadyDrmTodayCallback implements DrmConfigurationCallback, sg {


    private static final String TAG = "PR-DRMTodayCallback";

    /**
     * Added with appendEncodedPath after the base URI from DrmTodayUriFactory, so its slashes and
     * dot are kept as written, not percent-escaped.
     */
    private static final String DRMTODAY_PLAYREADY_LICENSE_BASE_PATH = "license-proxy-headerauth/drmtoday/RightsManager.asmx";

    /**
     * Message of the code-3 DrmTodayException thrown when the license POST fails with
     * FileNotFoundException. It is public, so code outside the class can compare against it.
     */
    public static final String LICENSE_NOT_FOUND = "License Key not found";

    /**
     * Not final: updateDrmConfiguration replaces it, and executeKeyRequest reads it on every call.
     */
    private DrmTodayConfiguration configuration;
    /**
     * Either list may be null, which skips that stage. Each modifier receives the previous
     * modifier's result, in list order.
     */
    private final List<RequestModifier> requestModifiers;
    private final List<ResponseModifier> responseModifiers;
    /**
     * The three-argument constructor sets both timeouts to -1. Either way the values go unchanged
     * to DrmUtils.executePost.
     */
    private final int connectionTimeoutMs;
    private final int readTimeoutMs;

    public PlayreadyDrmTodayCallback(DrmTodayConfiguration configuration,
                                     List<RequestModifier> requestModifiers,
                                     List<ResponseModifier> responseModifiers) {
        this(configuration, requestModifiers, responseModifiers, -1, -1);
    }

    public PlayreadyDrmTodayCallback(DrmTodayConfiguration configuration,
                                     List<RequestModifier> requestModifiers,
                                     List<ResponseModifier> responseModifiers,
                                     int connectionTimeoutMs,
                                     int readTimeoutMs) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
        this.connectionTimeoutMs = connectionTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, sd.a request) {
        final Uri.Builder builder = DrmTodayUriFactory.createLicenseUri(configuration);
        builder.appendEncodedPath(DRMTODAY_PLAYREADY_LICENSE_BASE_PATH);
        Uri uri = builder.build();
        Map<String, String> properties = new HashMap<>();
        // Fills the headers from the configuration. A request modifier may later replace this
        // whole map.
        DrmTodayUriFactory.appendRequestProperties(configuration, properties);

        byte[] data = request.a_4();

        if (requestModifiers != null) {
            // Type code 4 tags both the Request and the Response of a license call. The
            // provisioning path uses 3.
            Request r = new Request(4, uri, properties, data);
            for (RequestModifier m : requestModifiers) {
                r = m.onRequest(r);
            }
            // URI, headers and body are all read back after the last modifier, so any of them may
            // be rewritten. Headers are taken from the public field, not a getter.
            data = r.getData();
            properties = r.headers;
            uri = r.getUri();
        }
        Log.i(TAG, "Executing DRMToday request to : " + uri);
        try {
            // Passed to executePost and then read by DrmTodayResponseCode.create to find the
            // server's result code.
            Map<String, List<String>> responseHeaders = new HashMap<>();
            data = DrmUtils.executePost(uri.toString(), data, properties, responseHeaders, connectionTimeoutMs, readTimeoutMs);
            if (responseModifiers !=  null) {
                Response r = new Response(4, uri, responseHeaders, data);
                for (ResponseModifier m : responseModifiers) {
                    r = m.onResponse(r);
                }
                // Only the modified body is taken back from the response modifiers. The error
                // check below reads responseHeaders directly.
                data = r.getData();
            }
            // Check response code
            DrmTodayResponseCode responseCodeObj = DrmTodayResponseCode.create(responseHeaders);
            // A null result means the headers signal no error. This method has no throws clause,
            // so DrmTodayException is unchecked and passes through the IOException handlers below.
            DrmTodayException error = DrmTodayException.create(responseCodeObj);
            if (error != null) {
                throw error;
            }
        } catch (FileNotFoundException e) {
            // The caught exception is not kept. The caller gets only the fixed message and code 3.
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException e) {
            // The server's error, mapped by DrmUtils.executePost, comes as the cause
            if (e.getCause() instanceof DrmTodayException) {
                throw (DrmTodayException) e.getCause();
            }
            // Any other I/O failure becomes code 4, with the IOException attached as cause.
            throw new DrmTodayException("Error during license acquisition", 4, e);
        }

        // On success this holds the server's response body, after the response modifiers, not the
        // request payload.
        return data;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, sd.c request) throws DrmTodayException {
        try {
            byte[] data = request.a_4();
            String url = request.a();
            // Starts null: no configuration headers are added here. Without request modifiers,
            // executePost receives null headers.
            Map<String, String> properties = null;
            if (requestModifiers !=  null) {
                Request r = new Request(3, Uri.parse(url), properties, data);
                for (RequestModifier m : requestModifiers) {
                    r = m.onRequest(r);
                }
                data = r.getData();
                properties = r.headers;
                url = r.getUri().toString();
            }
            Map<String, List<String>> responseHeaders = new HashMap<>();
            // No DRMToday response-code check runs here. Any IOException, FileNotFoundException
            // included, becomes code 5 below.
            data = DrmUtils.executePost(url, data, properties, responseHeaders, connectionTimeoutMs, readTimeoutMs);
            if (responseModifiers !=  null) {
                Response r = new Response(3, Uri.parse(url), responseHeaders, data);
                for (ResponseModifier m : responseModifiers) {
                    r = m.onResponse(r);
                }
                data = r.getData();
            }

            return data;
        } catch (java.io.IOException e) {
            throw new DrmTodayException("Provisioning failed", 5,
                    e);
        }
    }

    @Override
    public void updateDrmConfiguration(DrmConfiguration configuration) {
        // The cast throws ClassCastException for any other DrmConfiguration type, and the old
        // configuration stays in place.
        this.configuration = (DrmTodayConfiguration) configuration;
    }
}
