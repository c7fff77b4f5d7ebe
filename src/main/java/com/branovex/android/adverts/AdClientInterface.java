/*
 * Lets a player keep the listener of its attached ad client, read with getClientListener and
 * replaced with setClientListener.
 */
package com.branovex.android.adverts;

/**
 * Holds the listener through which the ad client of a player is reached.
 */
public interface AdClientInterface {

    /**
     * Marks the ad client that is attached to a player.
     */
    interface Listener {
    }

    Listener getClientListener();

    void setClientListener(Listener listener);
}
