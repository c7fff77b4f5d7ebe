/*
 * Two callbacks, one per controller life-cycle step, each receiving the controller concerned.
 */
package com.branovex.android.player;

/**
 * Life cycle events of a {@link PlayerController}.
 */
public interface PlayerControllerListener {

    void onRelease(PlayerController playerController);

    void onDestroy(PlayerController playerController);
}
