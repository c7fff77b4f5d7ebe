/*
 * Lets code outside the controller attach components to each controller. create may return null;
 * otherwise the component gets bundle and state callbacks and a final onDestroy. A component is
 * found by the Class its id returns, so two components returning the same class cannot be told
 * apart by that lookup. Visual components also scan layouts for their views and hear when the
 * registered views change.
 */
package com.branovex.android.player;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * A plugin that adds a {@link Component} to every {@link PlayerController} created.
 */
public interface PlayerControllerPlugin {

    /**
     * @return the component for the controller, or null for none.
     */
    Component create(PlayerController playerController);

    /**
     * Follows the life of its controller.
     */
    interface Component {

        void onOpenBundle(PlayerController playerController, Bundle bundle);

        void onOpenState(PlayerController playerController, PlayerConfig playerConfig);

        void onDestroy(PlayerController playerController);

        /**
         * @return the id {@link PlayerController#getComponent(Class)} finds this component by.
         */
        Class id();
    }

    /**
     * A component that works with views registered at the controller.
     */
    interface VisualComponent extends Component {

        void onComponentViewsChanged(PlayerController playerController);

        /**
         * @return the (view id, view) pairs found in the given layout, or null if none are known yet.
         */
        Collection<Pair<Integer, View>> scanComponentViews(ViewGroup parentView);
    }

    /**
     * Gets the view events of a {@link VisualComponent}.
     */
    interface ComponentViewListener {

        /**
         * Mirrors the two view methods of VisualComponent without the Component life-cycle ones.
         */
        void onComponentViewsChanged(PlayerController playerController);

        Collection<Pair<Integer, View>> scanComponentViews(ViewGroup parentView);
    }
}
