/*
 * The contract a player view implements so a PlayerController can reach its context, its two view
 * groups, its surface and its scaling mode, and so view and controller can be bound to each other.
 * The two controller getters differ only in whether a missing controller is created.
 */
package com.branovex.android.player;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The view side of a {@link PlayerController}: the views it renders into and its controller.
 */
public interface IPlayerView {

    Context getContext();

    PlayerViewLifecycleDelegate getLifecycleDelegate();

    /**
     * @return the bound controller, created if there is none yet.
     */
    PlayerController getPlayerController();

    /**
     * @return the bound controller or null.
     */
    PlayerController tryPlayerController();

    void setPlayerController(PlayerController playerController);

    /**
     * @return the view group overlays (ads, subtitles) are added to.
     */
    ViewGroup getRootView();

    /**
     * @return the view group that holds the video surface.
     */
    ViewGroup getVideoView();

    int getScalingMode();

    void setScalingMode(int scalingMode);

    void prepareSurface();

    void removeSurface();

    void setVisible(boolean visible);
}
