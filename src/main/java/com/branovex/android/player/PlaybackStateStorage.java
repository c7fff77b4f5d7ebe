package com.branovex.android.player;

/**
 * Persists a PlayerConfig per content id so that playback can be restored later.
 */
public interface PlaybackStateStorage {

    /**
     * Saves the playback state with the entries derived from the given {@code config}.
     *
     */
    void save(PlayerConfig config);

    /**
     * Removes the playback state derived from the given {@code config} from the storage.
     *
     */
    void delete(PlayerConfig config);

    /**
     * Loads the stored playback state for the given {@code contentId}.
     *
     * @return <code>null</code> if nothing has been stored for the given {@code contentId},
     * else the stored {@link PlayerConfig}
     */
    PlayerConfig load(String contentId);

    /**
     * Removes all stored playback states
     */
    void clear();

}
