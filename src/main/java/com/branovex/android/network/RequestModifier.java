/*
 * Lets a hook rewrite or replace each outgoing request before it is sent.
 */
package com.branovex.android.network;

/**
 * Changes a request before it is sent. Returns the request to send, which may be the given one.
 */
public interface RequestModifier {
    Request onRequest(Request request);
}
