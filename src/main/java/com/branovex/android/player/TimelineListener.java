package com.branovex.android.player;

import mivevan.qt;

/**
 * Provides a link to the {@link PlayerController}'s timeline
 */
public interface TimelineListener {

    /**
     * Called when the player's timeline or current period changes.
     */
    void onTimelineChanged(qt timeline);
    void onPeriodChanged(qt.a period);
}
