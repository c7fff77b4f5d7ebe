package com.branovex.android.player.playlist;

import android.content.Context;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a fixed set of holders: numberOfControllers new ones, plus the optional initial holder
 * added last.
 */
class ControllerPool {
    private static final String TAG = "ControllerPool";
    private final List<ControllerHolder>                                 holders;
    private final WeakReference<LoadedConfigsProvider> loadedConfigsProvider;

    ControllerPool(final int numberOfControllers, LoadedConfigsProvider loadedConfigsProvider, final Context context,
                          final MultiControllerPlaylist.PlaylistListener listener, ControllerHolder initialHolder, final boolean playBackground) {
        if (numberOfControllers < 0) {
            throw new IllegalArgumentException("The number of Player controllers can't be negative: " + numberOfControllers);
        }

        this.holders = new ArrayList<>(numberOfControllers + 1);

        for (int i = 0; i < numberOfControllers; i++) {
            final ControllerHolder holder = createHolder(context, listener, playBackground);
            holders.add(holder);
        }

        if (initialHolder != null) {
            holders.add(initialHolder);
        }

        // The provider is held weakly; getFreeHolder() reads it without a null check once every
        // holder has a loaded config.
        this.loadedConfigsProvider = new WeakReference<>(loadedConfigsProvider);
    }

    /**
     * Returns the first {@link ControllerHolder} without a loaded config. Otherwise the first
     * holder whose config is not among the loaded configs is released and returned.
     * If there is none, the first of the {@link #holders} is released for re-use.
     *
     * @return a ControllerHolder that is not loaded at the moment OR null if there aren't any {@link #holders}
     */
    private ControllerHolder getFreeHolder() {
        if (holders.size() == 0) {
            Log.w(TAG, "No holders");
            return null;
        }
        for (ControllerHolder holder : holders) {
            if (holder.loadedConfig == null) {
                return holder;
            }
        }

        Collection<PlayerConfig> configs = loadedConfigsProvider.get().getLoadedConfigs();
        for (ControllerHolder holder : holders) {
            // contains() relies on PlayerConfig.equals, while getControllerForConfig matches
            // configs by reference.
            if (!configs.contains(holder.loadedConfig)) {
                holder.release();
                return holder;
            }
        }
        // When every loaded config is still in use, the first holder is taken from its current
        // item.
        Log.w(TAG, "No available ControllerHolder, releasing first one for re-use");
        holders.get(0).release();
        return holders.get(0);
    }

    ControllerHolder createHolder(Context context, MultiControllerPlaylist.PlaylistListener listener, boolean playBackground) {
        return new ControllerHolder(context, listener, playBackground);
    }

    void destroyAll() {
        for (ControllerHolder holder : holders) {
            holder.destroy();
        }
    }

    ControllerHolder getControllerForConfig(PlayerConfig requestedConfig) {
        for (ControllerHolder holder : this.holders) {
            // Matches by reference, so an equal but separate config object is not treated as
            // loaded.
            if (holder.loadedConfig != null && holder.loadedConfig == requestedConfig) {
                return holder;
            }
        }
        return null;
    }

    Collection<ControllerHolder> holders() {
        return Collections.unmodifiableCollection(holders);
    }

    boolean isLoaded(PlayerConfig config) {
        return getControllerForConfig(config) != null;
    }

    /**
     * Returns null both when the config is already loaded and when there is no holder at all.
     * Otherwise the returned holder is created and loaded, copying settings from
     * currentController's player.
     */
    ControllerHolder prepareController(PlayerConfig configToPrepare, ControllerHolder currentController) {
        Log.d(TAG, "Preparing controller for: " + configToPrepare.contentUrl);
        // Check if controller for this config is prepared
        ControllerHolder loaded = getControllerForConfig(configToPrepare);
        if (loaded != null) {
            Log.i(TAG, "Controller for " + configToPrepare.contentUrl + " already prepared");
            return null;
        }
        // Get the first free ControllerHolder (or the first one if none is free)
        ControllerHolder freeController = getFreeHolder();
        if (freeController == null) {
            Log.w(TAG, "No more available ControllerHolders");
            return null;
        }

        // Load the media in the new holder, keeping some of the old playback settings
        PlayerController sourceController = currentController != null ? currentController.get() : null;
        freeController.create();
        freeController.load(configToPrepare, sourceController);
        return freeController;
    }

    /**
     * Prepares the configs at the requested indices and releases the controllers of the others.
     */
    void prepareControllers(List<PlayerConfig> playerConfigs, Collection<Integer> controllerIdxToPrepare, ControllerHolder initialHolder) {
        // A null list does nothing. Configs that are not at a requested index have their holders
        // released but not destroyed.
        if (playerConfigs == null) {
            return;
        }
        for (int i = 0; i < playerConfigs.size(); i++) {
            if (controllerIdxToPrepare.contains(i)) {
                prepareController(playerConfigs.get(i), initialHolder);
            } else {
                // Release the controllers of configs that were not requested
                final ControllerHolder h = getControllerForConfig(playerConfigs.get(i));
                if (h != null) {
                    h.release();
                }
            }
        }
    }

}
