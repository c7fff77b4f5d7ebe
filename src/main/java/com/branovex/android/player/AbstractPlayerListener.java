/*
 * An adapter with a no-op body for each of the eleven PlayerListener callbacks. Being abstract, it
 * is used only through a subclass that overrides the events it handles.
 */
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;

/**
 * A {@link PlayerListener} that ignores every event; override the ones needed.
 */
public abstract class AbstractPlayerListener implements PlayerListener {

    @Override
    public void onStateChanged(PlayerController.State newState) {
    }

    @Override
    public void onError(BranovexPlayerException error) {
    }

    @Override
    public void onFatalErrorOccurred(BranovexPlayerException error) {
    }

    @Override
    public void onPlayerModelChanged() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    /**
     * The argument is the seek target passed to PlayerListeners.fireSeekTo, which names it
     * positionUs.
     */
    @Override
    public void onSeekTo(long currentTime) {
    }

    @Override
    public void onSeekRangeChanged(long beginTime, long endTime) {
    }

    @Override
    public void onPlaybackPositionChanged(long currentPosition) {
    }

    @Override
    public void onDurationChanged(long newDuration) {
    }

    /**
     * The second argument comes from PlayerListeners.fireDisplayChanged, where it is named
     * allowed.
     */
    @Override
    public void onDisplayChanged(DisplayInfo displays, boolean externalDisplay) {
    }

    @Override
    public void onFullyBuffered() {
    }
}
