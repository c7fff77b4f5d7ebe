/*
 * Declares one query that returns the playlist configs which should stay loaded.
 */
package com.branovex.android.player.playlist;

import com.branovex.android.player.PlayerConfig;

import java.util.Collection;

/**
 * Tells which playlist items are to be kept loaded in controllers.
 */
public interface LoadedConfigsProvider {

    Collection<PlayerConfig> getLoadedConfigs();
}
