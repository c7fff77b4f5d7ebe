package com.branovex.android.player;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Component implementations that want to plug into the PlayerController can use this {@link com.branovex.android.player.PlayerControllerPlugin.VisualComponent}
 * as a basis. Simply extend this class to simplify your implementation.
 */
public abstract class VisualComponentProxy implements PlayerControllerPlugin.VisualComponent {

    /**
     * Holds only weak references, so this proxy never keeps a listener or a view container alive.
     */
    private WeakReference<PlayerControllerPlugin.ComponentViewListener> componentsViewListener;
    private WeakReference<ViewGroup> pendingContainer;
    private PlayerController playerController;

    @Override
    public void onComponentViewsChanged(PlayerController playerController) {
        // The referent can be cleared between checks because the reference is weak.
        if(componentsViewListener != null && componentsViewListener.get() != null) {
            // view update
            componentsViewListener.get().onComponentViewsChanged(playerController);
        }
    }

    @Override
    public void onDestroy(PlayerController playerController) {
        // A scan still pending when the proxy is destroyed is dropped, and no later listener will
        // run it.
        pendingContainer = null;
        this.playerController = null;
    }

    @Override
    public void onOpenBundle(PlayerController playerController, Bundle value) {
        this.playerController = playerController;
    }

    @Override
    public void onOpenState(PlayerController playerController, PlayerConfig value) {
        this.playerController = playerController;
    }

    @Override
    public Collection<Pair<Integer, View>> scanComponentViews(ViewGroup parentView) {
        if(componentsViewListener != null && componentsViewListener.get() != null) {
            // explicitly handle this method by a delegate
            return componentsViewListener.get().scanComponentViews(parentView);
        } else {
            // store the value to be looked up when the component was scanned
            pendingContainer = new WeakReference<ViewGroup>(parentView);
            // Returning null signals that the views are not known yet. They are delivered once a
            // listener is set.
            return null;
        }
    }

    /**
     * Set the current view listener to lookup the views. This can be done by the implementation
     * to handle renderers that are implemented outside of the player component.
     * @param componentsViewListener the listener that looks up the views, or null to remove it
     */
    public void setComponentViewListener(final PlayerControllerPlugin.ComponentViewListener componentsViewListener) {
        // Runs a scan that was deferred earlier, since scanComponentViews stored the container
        // while no listener existed.
        if(componentsViewListener != null) {
            this.componentsViewListener = new WeakReference<PlayerControllerPlugin.ComponentViewListener>(componentsViewListener);
            if (pendingContainer != null && pendingContainer.get() != null) {
                // execute the lookup of the views right away.
                Collection<Pair<Integer, View>> views = componentsViewListener.scanComponentViews(pendingContainer.get());
                if (views != null) {
                    for (final Pair<Integer, View> viewPair : views) {
                        // The controller kept by onOpenBundle or onOpenState.
                        playerController.setComponentView(viewPair.first, viewPair.second);
                    }
                }
                // Cleared so the deferred scan runs only once.
                pendingContainer = null;
            }
        } else {
            this.componentsViewListener = null;
        }
    }
}
