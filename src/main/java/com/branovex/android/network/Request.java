/*
 * Describes one network request: a data type that NetworkConfiguration uses to choose timeouts, a
 * required URI, a header map and an optional body. The URI and body can be replaced after
 * construction; the type and header map reference cannot.
 */
package com.branovex.android.network;

import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class Request {
    /**
     * These are the values NetworkConfiguration's timeout lookups switch on. RequestType has
     * source retention only, so any int is accepted at runtime.
     */
    public static final int DATA_TYPE_MANIFEST = 0;
    public static final int DATA_TYPE_SEGMENT = 1;
    public static final int DATA_TYPE_OTHER = 2;
    public static final int DATA_TYPE_DRM_PROVISION = 3;
    public static final int DATA_TYPE_DRM_LICENSE = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {

    }

    /**
     * Type of the request
     */
    public final
    @RequestType
    int type;

    public final Map<String, String> headers;
    private byte[] data;
    private Uri uri;

    public Request(@RequestType int dataType, Uri uri) {
        this(dataType, uri, null);
    }

    public Request(@RequestType int dataType, Uri uri, Map<String, String> headers) {
        this(dataType, uri, headers, null);
    }

    public Request(@RequestType int dataType, Uri uri, Map<String, String> headers, byte[] data) {
        this.type = dataType;
        this.data = data;
        if (uri == null)
            throw new NullPointerException("Null Uri not permitted");
        // Headers are copied into a new HashMap, so later changes to the caller's map do not reach
        // this request, and null becomes an empty map.
        this.headers = new HashMap<>(headers == null ? new HashMap<String, String>() : headers);
        this.uri = uri;
    }

    public byte[] getData() {
        return data;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Stores the array reference as given; null is allowed here, unlike in setUri.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setUri(Uri uri) {
        if (uri == null)
            throw new NullPointerException("Null URI is not permitted");
        this.uri = uri;
    }
}
