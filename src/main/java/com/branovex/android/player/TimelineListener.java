package com.branovex.android.player;

import mivevan.Timeline;

/**
 * Provides a link to the {@link PlayerController}'s timeline
 */
public interface TimelineListener {

    /**
     * Called when the player's timeline or current period changes.
     */
    void onTimelineChanged(Timeline timeline);
    void onPeriodChanged(Timeline.Period period);
}
