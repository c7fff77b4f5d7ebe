/*
 * Gives empty bodies for both controller life-cycle callbacks, so a subclass overrides only
 * onRelease or onDestroy as it needs.
 */
package com.branovex.android.player;

/**
 * A {@link PlayerControllerListener} that ignores every event; override the ones needed.
 */
public abstract class AbstractPlayerControllerListener implements PlayerControllerListener {

    @Override
    public void onRelease(PlayerController playerController) {
    }

    @Override
    public void onDestroy(PlayerController playerController) {
    }
}
