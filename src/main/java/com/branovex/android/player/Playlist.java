/*
 * Declares an ordered list of PlayerConfig items with a current-item cursor. Items can be inserted
 * at a position or appended, removed, swapped and read back as a list. nextItem and previousItem
 * move the cursor, and the open overloads fill the playlist from a list or varargs of Parcelables.
 */
package com.branovex.android.player;

import android.os.Parcelable;

import java.util.List;

/**
 * An ordered list of {@link PlayerConfig}s played one after another.
 */
public interface Playlist {

    void addItem(int position, PlayerConfig config);

    void addItem(PlayerConfig config);

    void removeItem(PlayerConfig config);

    void swap(PlayerConfig config1, PlayerConfig config2);

    PlayerConfig getCurrentItem();

    int getCurrentItemIndex();

    List<PlayerConfig> getPlaylist();

    int getSize();

    /**
     * Moves to the next item.
     *
     * @return the new current item, or null at the end of the list
     */
    PlayerConfig nextItem();

    /**
     * Moves to the previous item.
     *
     * @return the new current item, or null at the start of the list
     */
    PlayerConfig previousItem();

    /**
     * Opens the items (PlayerConfigs or Bundles) and starts with the one at startIndex.
     */
    void open(int startIndex, List<? extends Parcelable> playerConfigs);

    void open(int startIndex, Parcelable... playerConfigs);

    /**
     * These overloads take no start index, so where playback starts is left to the implementation.
     */
    void open(List<? extends Parcelable> playerConfigs);

    void open(Parcelable... playerConfigs);
}
