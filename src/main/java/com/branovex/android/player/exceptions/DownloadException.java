/*
 * Wraps an IOException raised while loading a track in a new IOException that keeps the track id,
 * the wrapped message, the wrapped exception's own cause and its stack trace. When the wrapped
 * exception is an HTTP invalid-response-code error, the constructor also records the response code
 * and the request URI and builds a message from them, which getMessage returns in place of the
 * wrapped message.
 */
package com.branovex.android.player.exceptions;

import android.net.Uri;

import mivevan.HttpDataSource;

import java.io.IOException;

/**
 * Wraps an {@link IOException} that occurred for a track.
 *
 */
public class DownloadException extends IOException {

    private final int trackId;

    /**
     * Creates an instance.
     *
     * @param trackId The ID of the track
     * @param cause   The root cause
     */
    public DownloadException(int trackId, IOException cause) {
        // Passes the cause's cause rather than the cause itself, so getCause skips the wrapped
        // exception. Copying the wrapped stack trace keeps the trace pointing at the original
        // failure.
        super(cause.getMessage(), cause.getCause());
        this.trackId = trackId;
        setStackTrace(cause.getStackTrace());
        String customMessage = null;
        Uri uri = null;
        // These defaults of null URI and status -1 remain for every failure that is not an HTTP
        // response-code error.
        int statusCode = -1;
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = (HttpDataSource.InvalidResponseCodeException) cause;
            // Example: a 404 response yields "Response code 404 for " followed by the request URI.
            customMessage = "Response code " + invalidResponseCodeException.responseCode + " for " + invalidResponseCodeException.dataSpec.uri;
            uri = invalidResponseCodeException.dataSpec.uri;
            statusCode = invalidResponseCodeException.responseCode;
        }
        this.customMessage = customMessage;
        this.uri = uri;
        this.statusCode = statusCode;
    }

    private final String customMessage;
    private final Uri uri;
    private final int statusCode;

    @Override
    public String getMessage() {
        // Without HTTP details, this falls back to the wrapped message handed to super.
        return customMessage != null ? customMessage : super.getMessage();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getTrackId() {
        return this.trackId;
    }

    public Uri getUri() {
        return this.uri;
    }
}
