/*
 * Performs the license and provisioning HTTP exchanges for the DRM layer. Each execute method
 * builds a URL, headers and body, passes them as a Request through every RequestModifier in order,
 * posts them with DrmUtils.executePost and the configured timeouts, then passes the result as a
 * Response through every ResponseModifier; the last modifier's output is what gets used. Key
 * requests also unwrap a JSON-wrapped Widevine license.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;

import lombok.SneakyThrows;

import mivevan.ExoMediaDrm;
import mivevan.MediaDrmCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only supports PlayReady and Widevine.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SimpleMediaDrmCallback implements MediaDrmCallback {
    private static final String TAG = "DrmCallback";
    private final DrmConfiguration configuration;
    private final List<RequestModifier> requestModifiers;
    private final List<ResponseModifier> responseModifiers;
    private final int connectionTimeoutMs;
    private final int readTimeoutMs;

    public SimpleMediaDrmCallback(DrmConfiguration configuration, List<RequestModifier> requestModifiers,
                                  List<ResponseModifier> responseModifiers) {
        // Uses -1 for both timeouts, which are passed unchanged to DrmUtils.executePost.
        this(configuration, requestModifiers, responseModifiers, -1, -1);
    }

    public SimpleMediaDrmCallback(DrmConfiguration configuration, List<RequestModifier> requestModifiers,
                                  List<ResponseModifier> responseModifiers, int connectionTimeoutMs, int readTimeoutMs) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
        this.connectionTimeoutMs = connectionTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    @SneakyThrows
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
        // When the value taken from the request is empty, the configured url is used instead.
        String url = request.a();
        if (TextUtils.isEmpty(url)) {
            url = configuration.url;
        }
        Log.i(TAG, "Executing DRM request to : " + url);
        Map<String, String> headers = new HashMap<>();
        if (configuration.drm == Drm.Playready) {
            headers.put("Content-Type", "text/xml");
            headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        } else if (configuration.drm == Drm.Widevine) {
            headers.put("Content-Type", "application/octet-stream");
        }
        // Configuration request parameters become HTTP headers after the defaults, so a parameter
        // such as Content-Type replaces the default; null values are skipped and the others are
        // sent through toString().
        if (configuration.requestParameters != null) {
            for (String k : configuration.requestParameters.keySet()) {
                Object value = configuration.requestParameters.get(k);
                if (value != null) {
                    headers.put(k, value.toString());
                }
            }
        }
        Uri uri = Uri.parse(url);
        byte[] data = request.getData();
        // Each modifier receives the previous one's Request, so list order matters, and the final
        // data, headers and uri replace the local ones; with a null list the request is sent
        // unchanged.
        if (requestModifiers != null) {
            Request r = new Request(4, uri, headers, data);
            for (RequestModifier m : requestModifiers) {
                r = m.onRequest(r);
            }
            data = r.getData();
            headers = r.headers;
            uri = r.getUri();
        }
        HashMap<String, List<String>> map = new HashMap<>();
        data = DrmUtils.executePost(uri.toString(), data, headers, map, connectionTimeoutMs, readTimeoutMs);
        byte[] modifiedData = data;
        if (responseModifiers != null) {
            Response response = new Response(4, uri, map, data);
            for (ResponseModifier m : responseModifiers) {
                response = m.onResponse(response);
            }
            modifiedData = response.getData();
        }
        if (configuration.drm == Drm.Widevine) {
            // The comparison is by reference, so unwrapping happens only when no response modifier
            // replaced the byte array; a modifier that returns new bytes skips it. A JSON body
            // whose license field holds Base64 becomes the decoded bytes, while a non-JSON body,
            // or JSON without a license string (also a JSONException), is returned as received.
            if (modifiedData != null && modifiedData == data) {
                String license = new String(modifiedData);
                try {
                    JSONObject json = new JSONObject(license);
                    license = json.getString("license");
                    modifiedData = Base64.decode(license, Base64.DEFAULT);
                } catch (JSONException e) {
                    Log.w(TAG, "DRM response is not in JSON format!");
                }
            }
        }
        return modifiedData;
    }

    @Override
    @SneakyThrows
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) {
        String url = request.getDefaultUrl();
        // For Widevine the request data is appended to the default URL as the signedRequest query
        // parameter and no body is posted; other schemes post the data as the body.
        if (configuration.drm == Drm.Widevine) {
            byte[] data = request.getData();
            url += "&signedRequest=" + new String(data);
        }
        byte[] data;
        if (configuration.drm == Drm.Widevine) {
            data = null;
        } else {
            data = request.getData();
        }
        // Headers stay null unless a request modifier supplies them; no Content-Type is set for
        // provisioning.
        Map<String, String> headers = null;
        if (requestModifiers != null) {
            Request r = new Request(3,
                    Uri.parse(url), headers, data);
            for (RequestModifier m : requestModifiers) {
                r = m.onRequest(r);
            }
            data = r.getData();
            headers = r.headers;
            url = r.getUri().toString();
        }
        HashMap<String, List<String>> map = new HashMap<>();
        data = DrmUtils.executePost(url, data, headers, map, connectionTimeoutMs, readTimeoutMs);

        byte[] modifiedData = data;
        if (responseModifiers != null) {
            // The Response carries the URL as it was finally sent, after any request modifier
            // changed it.
            Response response = new Response(3,
                    Uri.parse(url), map, data);
            for (ResponseModifier m : responseModifiers) {
                response = m.onResponse(response);
            }
            modifiedData = response.getData();
        }
        return modifiedData;
    }
}
