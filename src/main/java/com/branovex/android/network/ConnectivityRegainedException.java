package com.branovex.android.network;

import java.io.IOException;

/**
 * Thrown after a wait for a lost network connection ended with the connection back.
 */
public class ConnectivityRegainedException extends IOException {
}
