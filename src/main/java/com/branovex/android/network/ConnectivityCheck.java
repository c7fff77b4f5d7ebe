/*
 * Declares a single yes-or-no reachability query that callers can implement.
 */
package com.branovex.android.network;

/**
 * Tells whether the device can reach the network.
 */
public interface ConnectivityCheck {
    boolean isConnected();
}
