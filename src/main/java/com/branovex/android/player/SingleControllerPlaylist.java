/*
 * Plays a list of PlayerConfig items through one player. playerConfigs is kept aligned by index
 * with the child sources added to mainMediaSource, and configsBySources maps each child source
 * back to its config. open fills the config list and passes the start item to the parent
 * controller. createMediaSource builds one child source per config and registers eventListener on
 * the player. Player callbacks then drive item tracking: a timeline change applies a pending
 * resume index and position, state changes and discontinuities report item switches to the
 * PlaylistListener, and a prepared period pre-fetches DRM licences with that item's configuration.
 * Add, remove, swap and release run synchronized and edit both structures together.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.branovex.utils.TimeUtils;

import mivevan.C;
import mivevan.adk;
import mivevan.adl;
import mivevan.afc;
import mivevan.pu;
import mivevan.pw;
import mivevan.px;
import mivevan.qc;
import mivevan.ql;
import mivevan.qm;
import mivevan.qt;
import mivevan.xv;
import mivevan.xx;
import mivevan.yd;
import mivevan.ye;
import mivevan.yt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SingleControllerPlaylist extends PlayerController implements Playlist {

    private static final String TAG = "ConcatenatingPlayerCtl";

    /**
     * saveState stores three entries under these keys: the parent controller's own state, the
     * config list and the current index. openState reads the same three.
     */
    private static final String SAVED_PLAYBACK_STATE_BUNDLE_KEY = "SAVED_PLAYBACK_STATE_BUNDLE_KEY";
    private static final String SAVED_PLAYLIST_CONFIGS_BUNDLE_KEY = "SAVED_PLAYLIST_CONFIGS_BUNDLE_KEY";
    private static final String SAVED_PLAYLIST_INDEX_BUNDLE_KEY = "SAVED_PLAYLIST_INDEX_BUNDLE_KEY";

    /**
     * Null until createMediaSource runs and again after release. While it is null, addItem,
     * removeItem and swap return without doing anything.
     */
    private xv mainMediaSource;

    /**
     * A pending resume target, set by open with a non-zero start index or by openState. The next
     * timeline change consumes it and resets it to null and -1, even when no player is attached at
     * that moment.
     */
    private PlayerConfig resumingPlayerConfig;
    private int resumingWindowIndex = -1;
    /**
     * Neither reference here is ever replaced; only the contents of the list and the map change.
     * getPlaylist returns a view over this same list, so later edits show through it.
     */
    private final AtomicReference<List<PlayerConfig>> playerConfigs = new AtomicReference<>(new ArrayList<PlayerConfig>());
    /**
     * Lets handlePeriodPrepared find the config of a prepared child source. Cleared and refilled
     * by createMediaSource.
     */
    private final AtomicReference<Map<ye, PlayerConfig>> configsBySources = new AtomicReference<>(new HashMap<ye, PlayerConfig>());

    public interface PlaylistListener {
        void onItemChange(PlayerConfig config);
    }

    private final PlaylistListener playlistListener;
    /**
     * -1 until the first window change is seen. After that it is the playerConfigs index of the
     * item last tracked.
     */
    private int currentWindowIndex;
    /**
     * The child source for currentWindowIndex, compared by reference to tell a real item switch
     * from a plain index change.
     */
    private AtomicReference<ye> currentMediaSource = new AtomicReference<>();
    /**
     * Added to the player in createMediaSource and removed in release.
     */
    private final qm.b eventListener;

    public SingleControllerPlaylist(Context context, final PlaylistListener playlistListener) {
        super(context);
        this.playlistListener = playlistListener;
        currentWindowIndex = -1;
        eventListener = new qm.b() {
            @Override
            public void onTimelineChanged(qt timeline, Object manifest, int reason) {
                // Seeks to the saved index. The position comes from the saved config's positionUs,
                // or C.TIME_UNSET when no config is stored, converted with TimeUtils.us2ms.
                if (resumingWindowIndex != -1) {
                    px player = getPlayer();
                    if (player != null) {
                        playItem(player, resumingWindowIndex,
                                TimeUtils.us2ms(resumingPlayerConfig != null ? resumingPlayerConfig.positionUs : C.TIME_UNSET));
                    }
                    resumingWindowIndex = -1;
                    resumingPlayerConfig = null;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // Only reason 0 triggers a report here. onPlayerStateChanged reports on every
                // state change as well.
                if (reason == 0) {
                    maybeReportWindowChange();
                }
            }

            @Override
            public void onPlayerError(pw error) {

            }

            @Override
            public void onPeriodPrepared(yd mediaSource, adl trackSelections) {
                handlePeriodPrepared(mediaSource, trackSelections);
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(ql playbackParameters) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                maybeReportWindowChange();
                maybeTransitionItem();
            }

            public void onRepeatModeChanged(int repeatMode) {

            }

            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTracksChanged(yt trackGroups, adl trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onFullyBuffered() {

            }
        };
    }

    /**
     * Updates currentWindowIndex whenever the player's index differs from it. It notifies the
     * listener only when maybeUpdateCurrentMediaSource reports a different source object, so an
     * index change that keeps the same source current is not reported.
     */
    private void maybeReportWindowChange() {
        boolean isPostChange = false;
        px player = getPlayer();
        if (player != null) {
            int currentIndex = player.f_3();
            if (currentIndex != currentWindowIndex) {
                isPostChange = maybeUpdateCurrentMediaSource(currentIndex);
                currentWindowIndex = currentIndex;
            }
            if (isPostChange) {
                // Looked up by the player's index, which relies on playerConfigs staying aligned
                // with the children of mainMediaSource.
                PlayerConfig playerConfig = playerConfigs.get().get(currentWindowIndex);
                Log.d(TAG, "onItemChange: " + playerConfig.contentUrl);
                if (playlistListener != null) {
                    playlistListener.onItemChange(playerConfig);
                }
            }
        }
    }

    /**
     * Trickplay step. Rewinding at a negative speed to position 0 or below moves to the previous
     * item and seeks to getDuration(). Fast-forwarding above 1x in SEEK mode, at or past the
     * duration, moves to the next item and seeks to 0. When previousItem or nextItem returns null,
     * the position is left as it is.
     */
    private void maybeTransitionItem() {
        long currentPosition = getPosition();
        if (getSpeed() < 0f && currentPosition <= 0) {
            // When going backwards past the start, move on to the end of the previous item
            PlayerConfig previous = previousItem();
            if (previous != null) {
                // Seek to end of previous item
                setPosition(getDuration());
            }
        } else if (getSpeed() > 1.0f
                && getTrickplayConfiguration().speedupMode == TrickplayConfiguration.SpeedupMode.SEEK
                && currentPosition >= getDuration()) {
            // At the end of the item in seek trickplay mode, move on to the next item manually
            PlayerConfig next = nextItem();
            if (next != null) {
                // Seek to start of next item
                setPosition(0);
            }
        }
    }


    /**
     * The first call, while currentWindowIndex is -1 and mainMediaSource exists, always counts as
     * a change, so the first item gets reported. Later calls compare the old and new source by
     * reference. Without mainMediaSource the new source is null.
     */
    private boolean maybeUpdateCurrentMediaSource(int newWindowIndex) {
        if (currentWindowIndex == -1 && mainMediaSource != null) {
            currentMediaSource.set(mainMediaSource.a(newWindowIndex));
            return true;
        }
        ye oldSource = currentMediaSource.get();
        ye newSource = mainMediaSource != null ? mainMediaSource.a(newWindowIndex) : null;
        currentMediaSource.set(newSource);
        return oldSource != newSource;
    }

    /**
     * Returns false without touching the player for index -1 or when timeline.a() is true.
     * Otherwise it passes the index and the position in ms to the player and returns true.
     */
    private boolean playItem(px player, int indexToPlay, long positionMs) {
        qt timeline = player.a_7();
        if (indexToPlay == -1 || timeline.a()) {
            return false;
        }
        qt.b window = new qt.b();
        timeline.a(indexToPlay, window);
        player.a(indexToPlay, positionMs);
        return true;
    }

    /**
     * Ignored before createMediaSource or after release. A config with no matching plugin is
     * logged and dropped. Otherwise the new child source goes into the map, the config list and
     * mainMediaSource at the same index. An index outside 0..size makes the list insert throw
     * IndexOutOfBoundsException.
     */
    @Override
    public synchronized void addItem(int index, PlayerConfig playerConfig) {
        if (mainMediaSource == null) {
            return;
        }
        PlayerPlugin playerPlugin = getPlayerPlugin(playerConfig);
        if (playerPlugin == null) {
            Log.e(TAG, "Cannot find a Player Plugin for " + playerConfig);
            return;
        }
        ye mediaSource = createContentMediaSource(playerConfig, playerPlugin);
        configsBySources.get().put(mediaSource, playerConfig);

        playerConfigs.get().add(index, playerConfig);
        mainMediaSource.a(index, mediaSource);
    }

    @Override
    public void addItem(PlayerConfig playerConfig) {
        // Uses getSize as the position, so this appends only while that count matches the config
        // list length. getSize is 0 while mainMediaSource is null, and then addItem ignores the
        // call anyway.
        addItem(getSize(), playerConfig);
    }

    /**
     * Rebuilds everything: a new mainMediaSource with one child per existing config, in list
     * order, and a cleared and refilled source map. An ad request on the opening config is
     * reported as a warning and then ignored.
     */
    @Override
    protected ye createMediaSource(PlayerPlugin playerPlugin) {
        mainMediaSource = new xv();
        if (originalPlayerConfig.get().adRequest != null) {
            Log.e(TAG, "Ignoring adRequest, incompatible with SingleControllerPlaylist");
            playerListeners.fireError(new BranovexPlayerException(
                    BranovexPlayerException.SEVERITY_WARNING,
                    BranovexPlayerException.TYPE_AD_REQUEST_UNSUPPORTED,
                    "Unsupported Ad Request while using SingleControllerPlaylist", null));
        }
        configsBySources.get().clear();
        for (PlayerConfig pc : playerConfigs.get()) {
            ye mediaSource = createContentMediaSource(pc, getPlayerPlugin(pc));
            configsBySources.get().put(mediaSource, pc);
            mainMediaSource.a(mediaSource);
        }
        px player = getPlayer();
        // The listener is added only if a player already exists at this point.
        if (player != null) {
            player.a(eventListener);
        }
        return mainMediaSource;
    }

    @Override
    public PlayerConfig getCurrentItem() {
        if (currentWindowIndex != -1) {
            return playerConfigs.get().get(currentWindowIndex);
        }
        return null;
    }

    @Override
    public int getCurrentItemIndex() {
        return currentWindowIndex;
    }

    @Override
    public List<PlayerConfig> getPlaylist() {
        // A read-only view over the live list, not a copy.
        return Collections.unmodifiableList(playerConfigs.get());
    }

    @Override
    public synchronized int getSize() {
        if (mainMediaSource != null) {
            return mainMediaSource.a_8();
        }
        return 0;
    }

    /**
     * Pre-fetches licences when a period is prepared. It finds the prepared source's config,
     * pushes that config's DRM settings into every session manager, then starts a fetch for each
     * selected track. Periods that are not xx, or whose source has no config or no DRM
     * configuration, are ignored.
     */
    protected void handlePeriodPrepared(yd mediaSource, adl trackSelections) {
        if (!(mediaSource instanceof xx)) {
            return;
        }
        ye source = ((xx) mediaSource).a_9;
        PlayerConfig pc = configsBySources.get().get(source);
        if (pc == null || pc.drmConfiguration == null) {
            return;
        }
        final DrmConfiguration drmConfiguration = pc.drmConfiguration;
        Map<TrackRendererPlugin.Type, BranovexDrmSessionManager> drmManagerByType = new HashMap<>();
        for (DrmLicenseManager manager : drmLicenseManagers) {
            if (!(manager instanceof BranovexDrmSessionManager)) {
                Log.e(TAG, "Unexpected DrmLicenseManager: " + manager);
                continue;
            }
            BranovexDrmSessionManager drmSessionManager = (BranovexDrmSessionManager) manager;
            // Every manager is updated before any fetch starts. If two managers report the same
            // track type, the later one replaces the earlier in the map.
            drmSessionManager.updateConfig(drmConfiguration);
            drmManagerByType.put(drmSessionManager.getTrackType(), drmSessionManager);
        }

        for (int i = 0; i < trackSelections.a_4; i++) {
            adk selection = trackSelections.a(i);
            if (selection == null) {
                continue;
            }
            qc format = selection.getSelectedFormat();
            String errorLog = null;
            // When format.a_7 is null, the track is logged at warning level and skipped, and the
            // loop continues.
            if (format.a_7 == null) {
                errorLog = "Cannot acquire session because no drmInitData is available";
                errorLog += ": " + pc.contentUrl;
                Log.w(TAG, errorLog);
                continue;
            }
            // Classified by the afc checks on format.d, tried in the order audio, video, subtitle.
            // A track that matches none stays Other, which is also the fallback manager key.
            TrackRendererPlugin.Type trackType = TrackRendererPlugin.Type.Other;
            if (afc.a_5(format.d)) {
                trackType = TrackRendererPlugin.Type.Audio;
            } else if (afc.b_4(format.d)) {
                trackType = TrackRendererPlugin.Type.Video;
            } else if (afc.c_3(format.d)) {
                trackType = TrackRendererPlugin.Type.Subtitle;
            }
            BranovexDrmSessionManager drmManager = drmManagerByType.get(trackType);
            if (drmManager == null) {
                // Use catch-all manager if available
                drmManager = drmManagerByType.get(TrackRendererPlugin.Type.Other);
            }
            if (drmManager != null) {
                if (drmManager.canAcquireSession(format.a_7)) {
                    Log.i(TAG, "Pre-acquiring DRM session for " + pc.contentUrl);
                    // Runs with the calling thread's Looper, which Looper.myLooper returns as null
                    // on a thread without one.
                    drmManager.fetchLicence(Looper.myLooper(), format.a_7);
                } else {
                    errorLog = "Cannot acquire DRM session. DRM Manager can't acquire init data.";
                }
            } else {
                errorLog = "Cannot acquire DRM session. DRM Manager not found.";
            }
            // Both manager failures are logged at error level, and the loop moves on to the next
            // selection.
            if (errorLog != null) {
                Log.e(TAG, errorLog);
            }
        }
    }

    /**
     * Returns the config at the player's next index, and only if playItem accepted it, with
     * C.TIME_UNSET as the position. Returns null when there is no player or the index is -1.
     */
    @Override
    public PlayerConfig nextItem() {
        px player = getPlayer();
        if (player == null) {
            return null;
        }
        int nextIndex = player.a_4();
        if (nextIndex != -1) {
            if (playItem(player, nextIndex, C.TIME_UNSET)) {
                return playerConfigs.get().get(nextIndex);
            }
        }
        return null;
    }

    /**
     * Refills the existing list in place, so getPlaylist views stay valid. The first element's
     * type decides how every element is read, so a mixed list throws ClassCastException after the
     * list is already cleared. A non-zero start stores a pending resume unless one is already
     * pending, as after openState. Start index 0 stores none.
     */
    @Override
    public void open(int startIndex, List<? extends Parcelable> playlist) {
        if (playlist == null || playlist.size() == 0) {
            throw new IllegalArgumentException("Open list must not be null or empty");
        }
        if (startIndex < 0 || startIndex >= playlist.size()) {
            throw new IllegalArgumentException("Invalid start index : " + startIndex);
        }
        List<PlayerConfig> configs = playerConfigs.get();
        configs.clear();
        Parcelable p = playlist.get(0);
        if (p instanceof Bundle) {
            for (Parcelable item : playlist) {
                Bundle bundle = (Bundle) item;
                configs.add(new PlayerConfig.Builder(bundle).get());
            }
        } else if (p instanceof PlayerConfig) {
            for (Parcelable item : playlist) {
                PlayerConfig pc = (PlayerConfig) item;
                configs.add(pc);
            }
        } else {
            throw new IllegalArgumentException("Expected a List of either Bundles or PlayerConfigs");
        }
        if (resumingWindowIndex == -1 && startIndex != 0) {
            resumingWindowIndex = startIndex;
            resumingPlayerConfig = configs.get(startIndex);
        }
        // Only the start item's config is passed to the parent open.
        super.open(configs.get(startIndex));
    }

    @Override
    public void open(int startIndex, Parcelable... playlist) {
        open(startIndex, Arrays.asList(playlist));
    }

    @Override
    public void open(Bundle playerBundle) {
        open(Collections.singletonList(playerBundle));
    }

    @Override
    public void open(PlayerConfig playerConfig) {
        open(Collections.singletonList(playerConfig));
    }

    @Override
    public void open(List<? extends Parcelable> playlist) {
        open(0, playlist);
    }

    @Override
    public void open(Parcelable... playlist) {
        open(0, playlist);
    }

    /**
     * Reverses saveState. The saved player bundle becomes resumingPlayerConfig, which supplies the
     * resume position, and the saved index is both the resume target and the start index. A
     * missing entry or an index of -1 throws IllegalArgumentException.
     */
    @Override
    public void openState(Bundle stateBundle) {
        Bundle playerStateBundle = stateBundle.getBundle(SAVED_PLAYBACK_STATE_BUNDLE_KEY);
        if (playerStateBundle == null) {
            throw new IllegalArgumentException("Expected a Bundle with player state");
        }
        resumingPlayerConfig = new PlayerConfig.Builder(playerStateBundle).get();
        resumingWindowIndex = stateBundle.getInt(SAVED_PLAYLIST_INDEX_BUNDLE_KEY, -1);
        if (resumingWindowIndex == -1) {
            throw new IllegalArgumentException("Expected a valid playlist index");
        }
        ArrayList<? extends Parcelable> playlist = stateBundle.getParcelableArrayList(SAVED_PLAYLIST_CONFIGS_BUNDLE_KEY);
        if (playlist == null) {
            throw new IllegalArgumentException("Expected a valid playlist list");
        }
        // resumingWindowIndex is already set, so open keeps this state instead of taking
        // configs.get(index). Even with index 0 the resume stays pending and runs on the next
        // timeline change.
        open(resumingWindowIndex, playlist);
    }

    @Override
    public PlayerConfig previousItem() {
        px player = getPlayer();
        if (player == null) {
            return null;
        }
        // Same flow as nextItem, using the player's previous index.
        int prevIndex = player.b_3();
        if (prevIndex != -1) {
            if (playItem(player, prevIndex, C.TIME_UNSET)) {
                return playerConfigs.get().get(prevIndex);
            }
        }
        return null;
    }

    @Override
    public synchronized void release() {
        // The listener is removed before super.release. Clearing the fields afterwards makes later
        // edits return early until createMediaSource runs again.
        px player = getPlayer();
        if (player != null) {
            player.b(eventListener);
        }
        super.release();
        mainMediaSource = null;
        configsBySources.get().clear();
        playerConfigs.get().clear();
    }

    @Override
    public synchronized void removeItem(PlayerConfig playerConfig) {
        if (mainMediaSource == null) {
            return;
        }
        // Found by PlayerConfig equals. Only the first equal config is removed, together with the
        // child source at that index and its map entry.
        int index = playerConfigs.get().indexOf(playerConfig);
        if (index != -1) {
            ye mediaSource = mainMediaSource.a(index);
            mainMediaSource.a_9(index);
            configsBySources.get().remove(mediaSource);
            playerConfigs.get().remove(index);
        } else {
            Log.e(TAG, "Cannot remove item which is not in the Playlist: " + playerConfig.contentUrl);
        }
    }

    @Override
    int requiredConcurrentSessions() {
        return 2;
    }

    @Override
    public boolean saveState(Bundle state) {
        Bundle playerState = new Bundle();
        // Nothing is stored unless the parent saved its state. The playlist is saved as a copied
        // ArrayList. The index is -1 when no item was tracked yet, and openState rejects that
        // value.
        if (super.saveState(playerState)) {
            state.putBundle(SAVED_PLAYBACK_STATE_BUNDLE_KEY, playerState);
            state.putParcelableArrayList(SAVED_PLAYLIST_CONFIGS_BUNDLE_KEY, new ArrayList<>(getPlaylist()));
            state.putInt(SAVED_PLAYLIST_INDEX_BUNDLE_KEY, currentWindowIndex != -1 ? currentWindowIndex : -1);
            return true;
        }
        return false;
    }

    /**
     * Lets relative seeks cross item boundaries. Before the start, it targets the previous item at
     * previousPlaylistDuration plus the negative remainder. Past a known positive duration, it
     * targets the next item at the overshoot. Example: at 2000 ms of a 10000 ms item, +9000 gives
     * 11000, so the next item gets the 1000 ms overshoot via pu.a. With no neighbour, or when
     * timeline.a() is true, the parent's in-item seek runs.
     */
    @Override
    public void seekWith(long offsetMillis) {
        px player = getPlayer();
        if (player == null) {
            return;
        }
        long targetPos = getPosition() + offsetMillis;
        long duration = getDuration();
        if (targetPos < 0) {
            int previousIndex = player.b_3();
            if (previousIndex != -1 && !player.a_7().a()) {
                qt.b window = new qt.b();
                qt timeline = player.a_7();
                timeline.a(previousIndex, window);
                long previousPlaylistDuration = window.c();
                player.a(previousIndex, previousPlaylistDuration + pu.a(targetPos));
                return;
            }
        } else if (duration > 0 && targetPos > duration) {
            int nextIndex = player.a_4();
            if (nextIndex != -1 && !player.a_7().a()) {
                qt.b window = new qt.b();
                qt timeline = player.a_7();
                timeline.a(nextIndex, window);
                player.a(nextIndex, pu.a(targetPos - duration));
                return;
            }
        }
        super.seekWith(offsetMillis);
    }

    @Override
    public synchronized void swap(PlayerConfig playerConfig1, PlayerConfig playerConfig2) {
        // Does nothing when either config is missing (logged) or both resolve to the same index.
        // Configs are matched by equals, first occurrence.
        if (mainMediaSource == null) {
            return;
        }
        int index1 = playerConfigs.get().indexOf(playerConfig1);
        int index2 = playerConfigs.get().indexOf(playerConfig2);
        if (index1 == -1 || index2 == -1) {
            Log.e(TAG, "Both PlayerConfigs must exist in the Playlist");
            return;
        }
        if (index1 == index2) {
            return;
        }
        // Swap order: the item at index2 is taken out, the item at index1 is moved to index2, and
        // the taken item is inserted at index1. The config list is edited the same way so both
        // lists stay aligned. The move indices count without the taken item and without the moved
        // one, as the later insert at index1 shifts what follows it.
        ye mediaSource = mainMediaSource.a(index2);
        mainMediaSource.a_9(index2);
        // Example with index1 1 and index2 3 on A B C D E: D is taken (A B C E), B moves from 1 to
        // 2 (A C B E), and D goes in at 1 (A D C B E). With index1 3 and index2 1, B is taken, D
        // moves from 2 to 1, and B goes in at 3, giving the same A D C B E.
        mainMediaSource.a(index1 < index2 ? index1 : index1 - 1, index1 < index2 ? index2 - 1 : index2);
        mainMediaSource.a(index1, mediaSource);
        // After these four edits, index2 holds playerConfig1 and index1 holds playerConfig2,
        // matching the source order above.
        playerConfigs.get().remove(index2);
        playerConfigs.get().add(index2, playerConfig1);
        playerConfigs.get().remove(index1);
        playerConfigs.get().add(index1, playerConfig2);
    }
}
