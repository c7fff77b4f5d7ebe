/*
 * Forwards the entries of each metadata callback to the player's listeners as one list, holding
 * the controller only weakly so this output does not keep it alive.
 */
package com.branovex.android.player;

import mivevan.wd;
import mivevan.wh;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class MetadataRendererOutput implements wh {

    /**
     * Only use a weak reference to the player to prevent leak of player
     */
    private WeakReference<PlayerController> playerControllerRef;

    MetadataRendererOutput(PlayerController playerController) {
        this.playerControllerRef = new WeakReference<>(playerController);
    }

    @Override
    public void onMetadata(wd metadata) {
        // Once the controller has been collected, incoming metadata is dropped without any event.
        PlayerController playerController = playerControllerRef.get();
        if (playerController != null) {
            if (metadata != null) {
                List<wd.a> metaList = new ArrayList<>();
                for (int i = 0; i < metadata.a(); ++i) {
                    wd.a meta = metadata.a(i);
                    metaList.add(meta);
                }
                // Null metadata or metadata with no entries fires no listener event.
                if (!metaList.isEmpty()) {
                    playerController.getPlayerListeners().fireMetadata(metaList);
                }
            }
        }
    }
}
