package com.branovex.android.player;

import android.view.View;

import com.branovex.utils.Log;

import java.util.Collection;
import java.util.Collections;

public interface PlayerViewPlugin {

    interface PlayerViewComponent {

        /**
         * These values are elevations; components are attached in ascending order, so debug views
         * sit above thumbnails, which sit above subtitles.
         */
        public static final int POSITION_SUBTITLES = 0;

        public static final int POSITION_THUMBNAILS = 100;

        public static final int POSITION_DEBUG = 1000;

        int getViewElevation();

        /**
         * Method to add the UI element to the player view hierarchy. Can be used to decide for
         * which player view this class should be added
         *
         * @return A list of view which has been added to the player view
         */
        Collection<? extends View> attachToPlayerView(PlayerView playerView);

        /**
         * Returns an ID to identify the created {@link PlayerViewComponent}
         * within a {@link PlayerView}.
         * The ID does not need to be preserved throughout instances.
         *
         * @return The component identifier
         */
        Class id();
    }

    abstract static class SingleViewPlayerViewComponent<ViewType extends View> implements PlayerViewComponent {

        private ViewType view;

        private String getGenericTypeName() {
            // This returns the declared type variable name, such as ViewType, not the actual
            // class.
            return getClass().getTypeParameters().length > 0
                    ? getClass().getTypeParameters()[0].getName()
                    : SingleViewPlayerViewComponent.class.getTypeParameters()[0].getName();
        }

        public ViewType getView() {
            return view;
        }

        @Override
        public Collection<? extends View> attachToPlayerView( PlayerView playerView) {
            // The view is created once and reused, so attaching it again calls attachView with the
            // same instance.
            if(view == null) {
                view = createView(playerView);
            }

            if(view == null) {
                Log.w(getClass().getSimpleName(), "Could not create " + getGenericTypeName());
                return Collections.emptyList();
            }

            // The view id is the key that PlayerController.setComponentView uses to register the
            // view.
            view.setId(getViewId());
            attachView(playerView, view);
            return Collections.singletonList(view);
        }

        @Override
        public Class id() {
            // The concrete class is the id, which is what getComponent compares against.
            return getClass();
        }

        protected abstract void attachView(PlayerView playerView, ViewType view);

        protected abstract ViewType createView(PlayerView playerView);

        protected abstract int getViewId();
    }

    PlayerViewComponent create();
}
