/*
 * Holds one network reply in final fields. All fields are public except the body, which is read
 * through getData.
 */
package com.branovex.android.network;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Describes one network response: the data type of its request (see {@link Request}), the URI it
 * came from, its headers and its body.
 */
public class Response {
    public final
    @Request.RequestType
    int type;

    public final Uri uri;

    public final Map<String, List<String>> headers;

    private final byte[] data;

    public Response(@Request.RequestType int dataType, Uri uri, Map<String, List<String>> headers, byte[] data) {
        this.type = dataType;
        this.uri = uri;
        this.headers = headers;
        this.data = data;
    }

    public byte[] getData() {
        // Returns the stored array itself, not a copy, so changes to it are seen by every holder
        // of this response.
        return data;
    }
}
