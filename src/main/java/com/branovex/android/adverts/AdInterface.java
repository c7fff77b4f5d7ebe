/*
 * Links an ad integration and the player. adStarted and adCompleted report ads, listeners added
 * here get the matching events, and getPosition and isPlaying expose ad playback state. Listener
 * positions are in milliseconds while getPosition is in microseconds, so 1500 ms matches 1500000.
 */
package com.branovex.android.adverts;

/**
 * What an ad integration tells the player about the ads it plays, and where it reads the player's
 * ad state. Listeners added here hear about each ad the player is told of.
 */
public interface AdInterface {

    /**
     * Receives the ad events of a player.
     */
    interface Listener {

        void onAdStarted(Ad ad);

        /**
         * @param positionMs the playback position within the current ad
         */
        void onAdSetPlaybackPosition(long positionMs);

        void onAdCompleted();
    }

    void adStarted(Ad ad);

    void adCompleted();

    void addAdListener(Listener listener);

    void removeAdListener(Listener listener);

    /**
     * @return the playback position in the current ad in microseconds, 0 outside an ad
     */
    long getPosition();

    boolean isPlaying();
}
