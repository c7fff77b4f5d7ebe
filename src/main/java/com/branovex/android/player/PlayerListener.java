/*
 * Eleven callbacks covering state, errors, the track model, video size, seeking, position,
 * duration, display and buffering. PlayerListeners posts each to its handler, and
 * AbstractPlayerListener supplies empty defaults.
 */
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;

/**
 * Playback events of a {@link PlayerController}, delivered on the main thread.
 */
public interface PlayerListener {

    void onStateChanged(PlayerController.State newState);

    /**
     * Receives non-fatal errors, and also the connectivity warning and info that PlayerListeners
     * reports through fireError.
     */
    void onError(BranovexPlayerException error);

    /**
     * An error that ends playback; the controller is released right after.
     */
    void onFatalErrorOccurred(BranovexPlayerException error);

    /**
     * The tracks available (the {@link com.branovex.android.player.models.PlayerModel}) changed.
     */
    void onPlayerModelChanged();

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    /**
     * @param currentTime the seek target in microseconds
     */
    void onSeekTo(long currentTime);

    void onSeekRangeChanged(long beginTime, long endTime);

    void onPlaybackPositionChanged(long currentPosition);

    void onDurationChanged(long newDuration);

    void onDisplayChanged(DisplayInfo displays, boolean externalDisplay);

    void onFullyBuffered();
}
