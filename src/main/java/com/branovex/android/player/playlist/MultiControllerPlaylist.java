/*
 * Plays an ordered list of PlayerConfig items through one visible PlayerController, while a
 * ControllerPool keeps extra controllers loaded for neighbouring items so that an item change can
 * reuse a controller that is already loaded. open() fills the list and starts the current holder;
 * nextItem, previousItem and the Finished state event all go through startPlayback, which takes or
 * prepares a pooled holder, moves the view and this listener onto it, pauses or mutes the old
 * controller, notifies the PlaylistListener and swaps the holder into currentController.
 * playerConfigs, currentConfigIndex and currentController are shared by every operation, and list
 * edits (addItem, removeItem, swap) recompute currentConfigIndex from the current item and then
 * redo preloading. Preloading either follows the backPlayers/forwardPlayers window or, with the
 * default counts, waits for the remaining-time threshold or the fully-buffered event.
 */
package com.branovex.android.player.playlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerViewLifecycleDelegate;
import com.branovex.android.player.Playlist;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This playlist implementation can be used as a player
 * and will pre-initialize multiple {@link PlayerController}s to improve playback startup between
 * multiple items.
 *
 * The described behaviour depends on the pre-load mode you choose when configuring this Playlist
 * player.
 *
 */
public class MultiControllerPlaylist implements PlayerListener, PlayerViewLifecycleDelegate.LifecycleListener, Playlist, LoadedConfigsProvider
{
    /**
     * Empty implementation of every PlaylistListener callback, so subclasses override only the
     * events they need; onControllerLoad hands back the config it was given, unchanged.
     */
    public abstract static class AbstractPlaylistListener implements PlaylistListener
    {
        @Override
        public void onItemChange( PlayerConfig nextItem, PlayerController output, PlayerController next )
        {
        }
    
        @Override
        public void onControllerCreate( PlayerController next )
        {
        }
    
        @Override
        public void onControllerDestroy( PlayerController controller )
        {
        }
    
        @Override
        public PlayerConfig onControllerLoad( PlayerConfig config, PlayerController watchable )
        {
            return config;
        }
    
        @Override
        public void onControllerRelease( PlayerController controller )
        {
        }
    
        @Override
        public void onControllerError( PlayerController controller, BranovexPlayerException e, PlayerConfig playerConfig )
        {
        }

        @Override
        public void onPlaylistEndReached( boolean isLooping )
        {
        }
    }

    /**
     * Receives playlist events; the same instance is passed to the current holder and to the pool,
     * and this class itself calls only onItemChange and onPlaylistEndReached.
     */
    public interface PlaylistListener
    {
        void onItemChange( PlayerConfig nextItem, PlayerController previous, PlayerController next );
    
        void onControllerCreate( PlayerController next );
    
        void onControllerDestroy( PlayerController controller );
    
        PlayerConfig onControllerLoad( PlayerConfig config, PlayerController watchable );
    
        void onControllerRelease( PlayerController controller );
    
        void onControllerError( PlayerController controller, BranovexPlayerException e, PlayerConfig playerConfig );

        void onPlaylistEndReached( boolean isLooping );
    }

    /**
     * Source-retained annotation with no elements, so it has no effect on the compiled code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemChangeFlags
    {
    }

    /**
     * -1 has every bit set in two's complement, so it passes any KEEP_* mask test; for example, -1
     * & KEEP_TRICKPLAY_CONFIG equals 16.
     */
    public static final int KEEP_ALL = -1;
    /**
     * Single-bit flags meant to be OR-ed together; startPlayback tests only KEEP_TRICKPLAY_CONFIG
     * (16), and the whole value is handed to each pooled holder through setItemChangeFlags.
     */
    public static final int KEEP_BANDWIDTH_ESTIMATE = 1;
    public static final int KEEP_VIDEO_QUALITY = 1 << 1;
    public static final int KEEP_AUDIO_TRACK = 1 << 2;
    public static final int KEEP_SUBTITLE_TRACK = 1 << 3;
    public static final int KEEP_TRICKPLAY_CONFIG = 1<<4;
    /**
     * Used as nextItemThresholdMs, the check "remaining < threshold" is true for any remaining
     * value below Integer.MAX_VALUE, so the next item is prepared on the first position or
     * playback check.
     */
    public static final int ITEM_THRESHOLD_UPON_START = Integer.MAX_VALUE;
    /**
     * Sentinel that turns off the remaining-time checks; the next item is then prepared only from
     * onFullyBuffered.
     */
    public static final int ITEM_THRESHOLD_FULLY_BUFFERED = -1;
    public static final int DEFAULT_ITEM_CHANGE_FLAGS = KEEP_BANDWIDTH_ESTIMATE;
    private static final String TAG = "MultiControllerPlaylist";
    private static final boolean DEFAULT_LOOP = false;
    private static final boolean DEFAULT_PLAY_BACKGROUND = false;
    /**
     * With these defaults (0 back, 1 forward), prepareControllers takes its threshold branch, and
     * the pool is sized 0 + 1 = 1.
     */
    private static final int DEFAULT_BACK_PLAYERS = 0;
    private static final int DEFAULT_FORWARD_PLAYERS = 1;

    private final PlayerView    playerView;
    private final PlaylistListener listener;
    /**
     * Assigned only in the constructor; item changes exchange controllers through
     * currentController.swap(holder) instead of replacing this reference, which the pool also
     * holds.
     */
    private ControllerHolder currentController;
    /**
     * Null until open() and null again after onPostDestroy, so most methods check it before use.
     */
    private ArrayList<PlayerConfig> playerConfigs;
    private ControllerPool        pool;
    /**
     * Index of the playerConfig that's currently being played.
     */
    private int                   currentConfigIndex = -1;
    /**
     * Whether this playlist should repeat after its last item.
     */
    private boolean               loop               = DEFAULT_LOOP;
    private int nextItemThresholdMs = ITEM_THRESHOLD_FULLY_BUFFERED;
    private int backPlayers = DEFAULT_BACK_PLAYERS;
    private int forwardPlayers = DEFAULT_FORWARD_PLAYERS;
    private boolean playBackground = DEFAULT_PLAY_BACKGROUND;

    public MultiControllerPlaylist(Context context, PlaylistListener listener) {
        this(new Builder(context).listener(listener));
    }
    public MultiControllerPlaylist( PlayerView view, PlaylistListener listener )
    {
        this( new Builder( view ).listener( listener ) );
    }

    /**
     * Fails fast when there is no Context. The order of steps matters: the current holder must
     * exist before the pool, which receives it, and setItemChangeFlags runs last because it
     * iterates pool.holders().
     */
    private MultiControllerPlaylist( Builder builder )
    {
        if (builder.context == null) {
            throw new NullPointerException("MultiControllerPlaylist requires a " +
                    "non-null Context.");
        }
        this.playerView = builder.playerView;
        listener = builder.listener;
        loop = builder.loop;
        nextItemThresholdMs = builder.nextItemThresholdMs;
        backPlayers = builder.backPlayers;
        forwardPlayers = builder.forwardPlayers;
        playBackground = builder.playBackground;
        if ( playerView != null )
        {
            playerView.getLifecycleDelegate().setLifecycleListener( this );
        }
    
        currentController = createHolder(builder.context, listener, playBackground);
        // Pool capacity is the sum of the window sizes; for example, 2 back and 3 forward give a
        // pool of 5.
        pool = createControllerPool( backPlayers + forwardPlayers, this, builder.context, listener, currentController, playBackground );
        setItemChangeFlags( builder.itemChangeFlags );
    }

    /**
     * Binds the controller to the view, when there is one, and registers this playlist as its
     * listener so that its state and position events drive item changes; null is ignored.
     */
    private void attachController( PlayerController controller )
    {
        if ( controller != null )
        {
            if ( playerView != null )
            {
                playerView.setPlayerController( controller );
            }
            controller.addPlayerListener( this );
        }
    }

    /**
     * Unregisters first, so events from the outgoing controller can no longer move the playlist,
     * then unbinds it from any view.
     */
    private void detachController( PlayerController controller )
    {
        if ( controller != null )
        {
            controller.removePlayerListener( this );
            controller.setPlayerView( null );
        }
    }

    /**
     * Returns null for a negative index, for an index past the end, or when there is no list, so
     * getConfig(-1) is null.
     */
    private PlayerConfig getConfig( int index )
    {
        PlayerConfig cfg = null;
        if ( index >= 0 && playerConfigs != null ) {
            if ( index < playerConfigs.size() )
            {
                cfg = playerConfigs.get( index );
            }
        }
        return cfg;
    }

    /**
     * Resolves an offset from the current item. Without looping, an out-of-range result becomes
     * -1; for example, size 3, current 2 and offset 1 give -1. With looping, the double modulo
     * wraps in both directions: size 3, current 2, offset 1 gives (3 % 3 + 3) % 3 = 0, and current
     * 0, offset -1 gives (-1 % 3 + 3) % 3 = 2.
     */
    private int getConfigIndex(int offset) {
        int result = -1;
        if (playerConfigs != null) {
            result = offset + currentConfigIndex;
            if ( loop )
            {
                // Wrap around in both directions
                result = ((result % playerConfigs.size()) + playerConfigs.size()) % playerConfigs.size();
            }
            else
            {
                result = result < 0 || result >= playerConfigs.size() ? -1: result;
            }
        }
        return result;
    }

    private int getNextIndex() {
        return getConfigIndex(1);
    }
    private int getPreviousIndex() {
        return getConfigIndex(-1);
    }

    private void maybeNotifyItemChange( PlayerConfig config, PlayerController previousController,
                                        PlayerController nextController )
    {
        if ( listener != null )
        {
            listener.onItemChange( config, previousController, nextController );
        }
    }

    /**
     * Swaps the current item with the one indicated by the specified index, if said index isn't
     * invalid.
     * @param index Index of the item's to be swapped with.
     *
     */
    private void maybeSwap( int index )
    {
        // Check that we're not trying to swap with an invalid index, that the current item
        // is set and the playlist has more than one item.
        if ( currentConfigIndex != -1
                && playerConfigs != null
                && playerConfigs.size() > 1
                && index >= 0 )
        {
            // swap() keeps currentConfigIndex on the same config, so the current item moves one
            // place: for [A,B,C] with current B, slideNext swaps B and C to give [A,C,B], and the
            // index becomes 2.
            swap( playerConfigs.get( currentConfigIndex ), playerConfigs.get( index ) );
        }
    }

    /**
     * Hands every listener of source over to destination through movePlayerListeners; a null
     * source does nothing.
     */
    public static void migratePlayerListeners( PlayerController source, PlayerController destination )
    {
        if ( source != null )
        {
            source.movePlayerListeners( destination );
        }
    }

    /**
     * Passes the loop flag so the listener can tell a real end from a wrap back to the first item.
     */
    private void notifyPlaylistEnd( )
    {
        if ( listener != null )
        {
            listener.onPlaylistEndReached( loop );
        }
    }

    /**
     * Prepares a single item against the current holder; -1, meaning there is no such item, is
     * ignored.
     */
    private void prepareController( int index )
    {
        if ( index != -1 && playerConfigs != null )
        {
            PlayerConfig config = playerConfigs.get( index );
            pool.prepareController( config, currentController);
        }
    }

    /**
     * Collects indices in a HashSet so that wrapped offsets do not repeat: with looping, 2 items,
     * current 0 and one player each way, both previous and next resolve to 1, giving {0, 1}. The
     * whole set is then passed to the pool together with the full list.
     */
    private void prepareControllers()
    {
        Collection<Integer> configsToPrepare = new HashSet<>();
        // Any back player, or more than one forward player, selects the fixed window; the default
        // of 0 back and 1 forward falls through to the threshold branch.
        if (backPlayers > 0 || forwardPlayers > 1) {
            // Prepare a number of items forward and backward from the current one
            for (int i = 1; i <= backPlayers; i++) {
                int previous = getConfigIndex(-i);
                if (previous >= 0) {
                    configsToPrepare.add(previous);
                }
            }
            configsToPrepare.add(currentConfigIndex);
            for (int i = 1; i <= forwardPlayers; i++) {
                int next = getConfigIndex(i);
                if (next >= 0) {
                    configsToPrepare.add(next);
                }
            }
        } else {
            // Only the current item, plus the next one once within the threshold
            configsToPrepare.add(currentConfigIndex);
            int next = getNextIndex();
            if (next != -1) {
                int diff = (int)(currentController.get().getPosition() / 1000);
                // The next item is added only when a threshold is set, the duration divided by
                // 1000 minus diff falls below nextItemThresholdMs, and the pool has not already
                // loaded that item.
                if (nextItemThresholdMs != ITEM_THRESHOLD_FULLY_BUFFERED
                        && currentController.get() != null
                        && currentController.get().getDuration() / 1000 -
                        diff <
                        nextItemThresholdMs && playerConfigs != null
                        && !pool.isLoaded(playerConfigs.get(next))) {
                    configsToPrepare.add(next);
                }
            }
        }
        pool.prepareControllers(playerConfigs, configsToPrepare, currentController);
    }

    /**
     * Switches playback from the current controller to the one corresponding to the
     * specified playerConfig. Also takes care of pre-loading a configurable number of future
     * items in the playlist.
     * @param index Index of an item on the playlist.
     *
     */
    private PlayerConfig startPlayback( int index )
    {
        // A -1 index, such as moving past either end without looping, returns null and leaves
        // playback untouched.
        if ( index < 0 || playerConfigs == null )
        {
            return null;
        }
        Log.d( TAG, "Starting playback of item " + index );
        PlayerConfig config = playerConfigs.get( index );
        // The index is set before the pool lookup and before prepareControllers, because neighbour
        // indices are computed from it.
        currentConfigIndex = index;
        ControllerHolder holder;
        // A controller the pool already loaded is reused; otherwise the item is prepared now.
        if ( !pool.isLoaded( config ) )
        {
            holder = pool.prepareController( config, currentController );
        }
        else
        {
            holder = pool.getControllerForConfig( config );
        }
    
        if ( holder == null )
        {
            Log.w( TAG, "Couldn't find a PlayerController" );
            return null;
        }
    
        // The view and this listener move before playback is switched, so the outgoing
        // controller's later events do not trigger further item changes.
        detachController( currentController.get() );
        attachController( holder.get() );
    
        // Normally the old controller pauses and the new one plays; in background mode both keep
        // running and only the volumes swap, 0 for the old one and 1 for the new one.
        if (!playBackground) {
            currentController.get().pause();
            holder.get().play();
        } else {
            // Just mute the old one and turn up the new one
            currentController.get().setVolume(0f);
            holder.get().setVolume(1f);
        }

        // Trickplay settings are copied from the outgoing controller only when the incoming
        // holder's flags include bit 16; KEEP_ALL passes because -1 & 16 == 16.
        if ((holder.itemChangeFlags & KEEP_TRICKPLAY_CONFIG) == KEEP_TRICKPLAY_CONFIG) {
            holder.get().setTrickplayConfiguration(currentController.get().getTrickplayConfiguration());
            holder.get().enableTrickplayMode(currentController.get().isTrickplayMode());
        }

        // The listener is notified before the swap, while currentController still holds the
        // outgoing controller, which is reported as previous.
        maybeNotifyItemChange( playerConfigs.get( index ), currentController.get(), holder.get() );
    
        // After this call currentController holds the new controller; prepareControllers must run
        // afterwards because it reads currentController.
        currentController.swap( holder );
    
        prepareControllers();
        return playerConfigs.get( index );
    }

    @Override
    public void addItem( int position, PlayerConfig config )
    {
        // Does nothing until open() has created the list.
        if ( playerConfigs != null )
        {
            // The next and current items are captured before the insert so that their shifted
            // positions can be found again by indexOf afterwards.
            PlayerConfig next = getConfig( getNextIndex() );
            PlayerConfig current = null;
            if ( currentConfigIndex != -1 )
            {
                current = playerConfigs.get( currentConfigIndex );
            }
            // position == size is allowed and appends to the end.
            if ( position < 0 || position > playerConfigs.size() )
            {
                throw new IndexOutOfBoundsException( "The indicated position (" + position +
                                                             ") is greater than " +
                                                             "the playlist size (" +
                                                             playerConfigs.size() + ")" );
            }
            playerConfigs.add( position, config );
            if (current != null) {
                // Inserting before the current item shifts it: for [A,B] with current A,
                // addItem(0, X) gives [X,A,B], and currentConfigIndex becomes 1.
                currentConfigIndex = playerConfigs.indexOf(current);
            }
            // Reference comparison: for [A,B] with current 0, addItem(1, X) makes X the next item,
            // and X is prepared only if the pool holds a controller for the old next item B.
            if ( getConfig( getNextIndex() ) != next )
            {
                // We added a new next item!
                if ( pool.getControllerForConfig( next ) != null )
                {
                    prepareController( getNextIndex() );
                }
            }
        }
    
    }

    @Override
    public void addItem( PlayerConfig config )
    {
        // Appends; before open() the size is 0 and the call has no effect.
        addItem( getSize(), config );
    }

    /**
     * Creates the controller pool.
     */
    ControllerPool createControllerPool(int maxPoolSize,
                                        LoadedConfigsProvider loadedConfigsProvider,
                                        Context context,
                                        PlaylistListener listener,
                                        ControllerHolder controllerHolder,
                                        boolean playBackground) {
        return new ControllerPool( maxPoolSize, loadedConfigsProvider, context, listener,
                controllerHolder, playBackground );
    }

    /**
     * Overridable factory for the current holder, also called from the constructor.
     */
    ControllerHolder createHolder(Context c, PlaylistListener l,
                                  boolean background) {
        return new ControllerHolder(c, l, background);
    }

    public void enableLooping( boolean enable )
    {
        // Affects every later index computation, so the next or previous item at either end can
        // change immediately.
        loop = enable;
    }

    /**
     * Current PlayerController that will be automatically paused or muted
     * by Playlist upon item change.
     */
    public PlayerController getCurrentController() {
        // create() runs on every call, before get().
        currentController.create();
        return currentController.get();
    }

    @Override
    public PlayerConfig getCurrentItem( )
    {
        PlayerConfig item = null;
        if ( playerConfigs != null && currentConfigIndex >= 0 )
        {
            item = playerConfigs.get( currentConfigIndex );
        }
        return item;
    }

    @Override
    public int getCurrentItemIndex( )
    {
        return currentConfigIndex;
    }

    @Override
    public Collection<PlayerConfig> getLoadedConfigs( )
    {
        Set<PlayerConfig> configs = new HashSet<>();
        if ( playerConfigs != null && currentConfigIndex != -1 )
        {
            // Add all back configs
            for (int i = -backPlayers; i < 0; i++) {
                int config = getConfigIndex(i);
                if (config != -1) {
                    configs.add(playerConfigs.get(config));
                }
            }
            configs.add(playerConfigs.get(currentConfigIndex) );
            // Add all forward configs
            for (int i = 1; i <= forwardPlayers; i++) {
                int config = getConfigIndex(i);
                if (config != -1) {
                    configs.add(playerConfigs.get(config));
                }
            }
        }
        return configs;
    }

    @Override
    public List<PlayerConfig> getPlaylist( )
    {
        // A copy wrapped as unmodifiable, so callers can neither change the playlist nor see later
        // edits through it.
        return Collections.unmodifiableList( new ArrayList<>( playerConfigs ) );
    }

    @Override
    public int getSize( )
    {
        int size = 0;
        if ( playerConfigs != null )
        {
            size = playerConfigs.size();
        }
        return size;
    }

    @Override
    public PlayerConfig nextItem( )
    {
        // At the last index the end is reported first; without looping the next index is then -1
        // and startPlayback returns null, while with looping playback wraps to item 0.
        if ( playerConfigs != null && currentConfigIndex == playerConfigs.size() - 1 )
        {
            Log.v( TAG, "Reached playlist end" );
            notifyPlaylistEnd();
        }
        return startPlayback( getNextIndex() );
    }

    @Override
    public void onDisplayChanged( DisplayInfo displays, boolean externalDisplay )
    {
    
    }

    @Override
    public void onDurationChanged( long newDuration )
    {
    
    }

    @Override
    public void onError( BranovexPlayerException error )
    {
    
    }

    @Override
    public void onFatalErrorOccurred( BranovexPlayerException error )
    {
    
    }

    @Override
    public void onFullyBuffered( )
    {
        // If we have threshold set to buffering upon getting fully buffered, prepare next item
        // after fully buffered event
        if (nextItemThresholdMs == ITEM_THRESHOLD_FULLY_BUFFERED) {
            // Prepares the next item; at the last item with no looping the index is -1 and nothing
            // happens.
            prepareController( getNextIndex() );
        }
    }

    @Override
    public void onPlaybackPositionChanged( long currentPosition )
    {
        PlayerController controller = currentController.get();
        if ( controller != null ) {
            // The first check repeats the threshold test using the reported position and prepares
            // ahead only if the next item is not loaded; the second check moves to the previous
            // item when playing in reverse reaches the start, which does nothing at item 0 without
            // looping.
            int next = getNextIndex();
            // if we are in gapless transition period
            if (nextItemThresholdMs != ITEM_THRESHOLD_FULLY_BUFFERED &&
                    next != -1 &&
                    controller.getDuration() / 1000 - currentPosition < nextItemThresholdMs &&
                    playerConfigs != null &&
                    !pool.isLoaded(playerConfigs.get(next))) {
                // Start preparing and downloading next item
                prepareControllers();
            }
            // If speed is negative and we reached the start of this item - we want to transition
            // back to previous item
            if ( controller.getSpeed() < 0
                    && currentPosition <= 0) {
                // Switch to previous item
                previousItem();
            }
        }
    }

    @Override
    public void onPlayerModelChanged( )
    {
    
    }

    @Override
    public void onPostDestroy( )
    {
        // Destroys the pooled controllers and drops the list, so the playlist must be opened
        // again; getSize() then returns 0.
        pool.destroyAll();
        if ( playerConfigs != null )
        {
            playerConfigs.clear();
            playerConfigs = null;
        }
    }

    @Override
    public void onPostRelease( boolean internal )
    {
        // On a release that is not internal, releases every pooled holder other than the current
        // one, matched with equals.
        if ( !internal )
        {
            for ( ControllerHolder def : pool.holders() )
            {
                if ( !def.equals( currentController ) )
                {
                    def.release();
                }
            }
        }
    }

    @Override
    public void onPostResume( PlayerController player )
    {
        // Gives the resumed controller to the current holder and registers this playlist as its
        // listener again, so that item changes keep working.
        currentController.set( player, 1 );
        player.addPlayerListener( this );
    }

    @Override
    public void onPostStart( )
    {
    
    }

    @Override
    public void onSeekRangeChanged( long beginTime, long endTime )
    {
    
    }

    @Override
    public void onSeekTo( long currentTime )
    {
    
    }

    @Override
    public void onStateChanged( PlayerController.State newState )
    {
        // Finished moves to the next item, so items play one after another.
        if ( newState == PlayerController.State.Finished )
        {
            nextItem();
        }
    }

    @Override
    public void onVideoSizeChanged( int width, int height, float pixelWidthHeightRatio )
    {
    
    }

    @Override
    public void open( int startIndex, List<? extends Parcelable> playerConfigs )
    {
        // Each public open overload funnels into open(list, startIndex); the varargs forms wrap
        // their arrays with Arrays.asList.
        open( playerConfigs, startIndex );
    }

    @Override
    public void open( int startIndex, Parcelable... playerConfigs )
    {
        List<Parcelable> list = Arrays.asList( playerConfigs );
        open( list, startIndex );
    }

    @Override
    public void open( List<? extends Parcelable> playerConfigs )
    {
        open( playerConfigs, 0 );
    }

    protected void open( List<? extends Parcelable> playerConfigs, int startIndex )
    {
        // A null or empty list is ignored; a start index outside the list throws before anything
        // is changed.
        if ( playerConfigs != null && playerConfigs.size() > 0 ) {
            if (startIndex >= playerConfigs.size() || startIndex < 0) {
                throw new IllegalArgumentException("startIndex is greater than" +
                        " configs list size or smaller than 0");
            }
            // Old controllers are destroyed before the new list is built.
            pool.destroyAll();
            this.playerConfigs = new ArrayList<>(playerConfigs.size());
            Parcelable first = playerConfigs.get(0);
            // The first element decides how the list is converted, so a later element of the other
            // type fails its cast with a ClassCastException.
            if (first instanceof Bundle) {
                for (Parcelable parcelable : playerConfigs) {
                    this.playerConfigs.add(new PlayerConfig.Builder((Bundle) parcelable).get());
                }
            } else if (first instanceof PlayerConfig) {
                for (Parcelable parcelable : playerConfigs) {
                    this.playerConfigs.add((PlayerConfig) parcelable);
                }
            } else {
                // Resets the list to null so that the playlist counts as unopened.
                this.playerConfigs = null;
                throw new IllegalArgumentException("Expected a List of either Bundles or PlayerConfigs");
            }
            // The controller is created, attached and loaded, the listener is notified with a null
            // previous controller, and playback starts, in that order.
            currentController.create();

            currentConfigIndex = startIndex;
            attachController(currentController.get());
            PlayerConfig config = this.playerConfigs.get(currentConfigIndex);
            currentController.load(config, null);
            maybeNotifyItemChange(config, null, currentController.get());
            currentController.get().play();

        }
    }

    public void open(Bundle... playerConfigsBundle) {
        List<Bundle> list = Arrays.asList( playerConfigsBundle );
        // Bundle varargs, starting at item 0.
        open( list, 0 );
    }

    @Override
    public void open( Parcelable... playerConfigs )
    {
        open( 0, playerConfigs );
    }

    public void open( PlayerConfig... playerConfigs )
    {
        List<PlayerConfig> list = Arrays.asList( playerConfigs );
        // PlayerConfig varargs, starting at item 0.
        open( list, 0 );
    }

    @Override
    public PlayerConfig previousItem( )
    {
        // Without looping, calling this at item 0 returns null and playback stays where it is.
        return startPlayback( getPreviousIndex() );
    }

    @Override
    public void removeItem( PlayerConfig toRemove )
    {
        // Does nothing until an item is current.
        if ( playerConfigs != null ) {
            PlayerConfig next = getConfig(getNextIndex());
            PlayerConfig current = getCurrentItem();
            if (currentConfigIndex != -1) {
                // ArrayList.remove(Object) removes only the first element equal to the argument.
                playerConfigs.remove(toRemove);

                // If we just removed the current item, start playback of the item that was next
                if (current == toRemove) {
                    currentConfigIndex = playerConfigs.indexOf(next);
                    startPlayback(currentConfigIndex);
                } else {
                    // Otherwise reassign correct currentConfigIndex
                    currentConfigIndex = playerConfigs.indexOf(current);
                }
                // Redoes preloading for the new neighbours.
                prepareControllers();
            }
        }
    }

    public void setItemChangeFlags( int flags )
    {
        // Applies the flags to every holder the pool currently reports, which includes the current
        // holder's flags read in startPlayback.
        for ( ControllerHolder def : pool.holders() )
        {
            def.setItemChangeFlags( flags );
        }
    }

    /**
     * Configure when next item should be preloaded. By default it waits for the current item
     * to be fully buffered. There is no validation of the given value.
     * @param millis Remaining time of the current item, in milliseconds, below which the next
     *                      item should be preloaded. Set to
     *                      ITEM_THRESHOLD_FULLY_BUFFERED to wait for fully prepared
     */
    public void setNextItemThreshold( int millis )
    {
        this.nextItemThresholdMs = millis;
    }

    public void slideNext( )
    {
        // Moves the current item one place later in the list; see maybeSwap for an example.
        maybeSwap( getNextIndex() );
    }

    public void slidePrevious( )
    {
        // Moves the current item one place earlier in the list.
        maybeSwap( getPreviousIndex() );
    }

    @Override
    public void swap( PlayerConfig config1, PlayerConfig config2 )
    {
        // Identical configs, or no list, leave everything unchanged.
        if ( playerConfigs != null && config1 != config2 )
        {
            PlayerConfig current = null;
            if ( currentConfigIndex != -1 )
            {
                current = playerConfigs.get( currentConfigIndex );
            }
            int idx1 = playerConfigs.indexOf( config1 );
            int idx2 = playerConfigs.indexOf( config2 );
            // Either config missing from the list throws before the list is changed.
            if ( idx1 < 0 || idx2 < 0 )
            {
                throw new IllegalArgumentException( "PlayerConfigs don't exist in current " +
                                                            "playlist!" );
            }
            // Both indices were taken before writing, so the two items trade places. For [A,B,C]
            // with current A, swap(A, C) gives [C,B,A], and currentConfigIndex follows A to 2.
            playerConfigs.set( idx2, config1 );
            playerConfigs.set( idx1, config2 );
            if (current != null) {
                currentConfigIndex = playerConfigs.indexOf(current);
            }
            prepareControllers();
        }
    }

    /**
     * Collects options with the same defaults as the fields; get() builds the playlist through the
     * private constructor.
     */
    public static final class Builder
    {
        private PlaylistListener listener;
        private int itemChangeFlags = DEFAULT_ITEM_CHANGE_FLAGS;
        private int nextItemThresholdMs = ITEM_THRESHOLD_FULLY_BUFFERED;
        private int backPlayers = DEFAULT_BACK_PLAYERS;
        private int forwardPlayers = DEFAULT_FORWARD_PLAYERS;
        private boolean loop = DEFAULT_LOOP;
        private boolean playBackground = DEFAULT_PLAY_BACKGROUND;
        private final Context context;
        private final PlayerView playerView;

        /**
         * This form has no view, so the playlist only drives controllers and does not bind them to
         * a PlayerView.
         */
        public Builder( Context context )
        {
            this.context = context;
            playerView = null;
        }

        public Builder( PlayerView playerView )
        {
            this.playerView = playerView;
            // The Context is taken from the view, so a null view throws a NullPointerException
            // here.
            context = playerView.getContext();
        }

        /**
         * Not validated; backPlayers plus forwardPlayers becomes the pool size.
         */
        public Builder backPlayers( int backPlayers )
        {
            this.backPlayers = backPlayers;
            return this;
        }

        public Builder forwardPlayers( int forwardPlayers )
        {
            this.forwardPlayers = forwardPlayers;
            return this;
        }

        public MultiControllerPlaylist get( )
        {
            return new MultiControllerPlaylist( this );
        }

        public Builder itemChangeFlags( int itemChangeFlags )
        {
            this.itemChangeFlags = itemChangeFlags;
            return this;
        }

        public Builder listener( PlaylistListener listener )
        {
            this.listener = listener;
            return this;
        }

        public Builder loop( boolean loop )
        {
            this.loop = loop;
            return this;
        }

        public Builder nextItemThresholdMs( int nextItemThresholdMs )
        {
            this.nextItemThresholdMs = nextItemThresholdMs;
            return this;
        }

        public Builder playBackground( boolean playBackground )
        {
            this.playBackground = playBackground;
            return this;
        }
    }
}
