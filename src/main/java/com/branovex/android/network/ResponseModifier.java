/*
 * Declares a single abstract method, so a modifier can be written as a lambda or a method
 * reference.
 */
package com.branovex.android.network;

import java.io.IOException;

/**
 * Changes a response after it was received. Returns the response to use, which may be the given
 * one. Throwing aborts the request.
 */
public interface ResponseModifier {
    Response onResponse(Response response) throws IOException;
}
