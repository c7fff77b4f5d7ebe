package com.branovex.android.player;

/**
 * Renderer plugin for audio and video protected with Widevine.
 */
public class WidevineTrackRendererPlugin implements TrackRendererPlugin {
    @Override
    public TrackRendererBuilder create() {
        return new WidevineTrackRendererBuilder();
    }
}
