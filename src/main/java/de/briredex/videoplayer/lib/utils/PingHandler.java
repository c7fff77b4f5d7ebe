/*
 * Callback for ConnectivityUtils' asynchronous reachability check, receiving its boolean result.
 */
package de.briredex.videoplayer.lib.utils;

public interface PingHandler {
	void handlePingResponse(boolean pingStatus);
}
