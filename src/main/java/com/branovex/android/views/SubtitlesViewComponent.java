package com.branovex.android.views;

import android.view.View;

import com.branovex.android.player.PlayerViewPlugin;

/**
 * A player view component that shows subtitles in one view. Implementations register under this
 * class as their id, so the player finds the active subtitles component by it.
 *
 * @param <V> the type of the subtitles view
 */
public abstract class SubtitlesViewComponent<V extends View> extends PlayerViewPlugin.SingleViewPlayerViewComponent<V> {

    /**
     * Sets the margins, in pixels, between the subtitles and the edges of the player view.
     */
    public abstract void setSubtitlesMargins(int left, int top, int right, int bottom);
}
