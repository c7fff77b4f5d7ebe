/*
 * Acts as a renderer plugin whose create returns a new PlayreadyTrackRendererBuilder on every
 * call.
 */
package com.branovex.android.player;

/**
 * Renderer plugin for audio and video protected with PlayReady.
 */
public class PlayreadyTrackRendererPlugin implements TrackRendererPlugin {
    @Override
    public TrackRendererBuilder create() {
        return new PlayreadyTrackRendererBuilder();
    }
}
