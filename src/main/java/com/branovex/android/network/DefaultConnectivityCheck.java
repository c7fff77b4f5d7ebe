/*
 * Checks reachability in two steps: the platform's active network must report connected, and then
 * a name lookup of the configured host must succeed.
 */
package com.branovex.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

/**
 * Connected means an active network that is connected and on which the given host name resolves.
 */
public class DefaultConnectivityCheck implements ConnectivityCheck {
    private final Context context;
    private final String host;

    public DefaultConnectivityCheck(Context context, String host) {
        this.context = context.getApplicationContext();
        this.host = host;
    }

    @Override
    public boolean isConnected() {
        // A missing connectivity service and no active network both count as offline before any
        // lookup is tried.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        try {
            // The lookup blocks until it resolves or fails. Any exception, such as an unknown
            // host, means not connected.
            InetAddress.getByName(host);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
