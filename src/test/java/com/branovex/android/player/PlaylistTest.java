/*
 * Exercises both playlist kinds on three configs made in setUp that differ only in their content
 * URL. SingleControllerPlaylist keeps one controller and one concatenated media source, whose
 * entries must move together with the items on addItem, swap and removeItem. It can also write its
 * items into a Bundle for a new playlist to restore. MultiControllerPlaylist gives each item its
 * own controller and moves playWhenReady from the current controller to the next on nextItem and
 * previousItem. It reports item changes and the end of the playlist to its listener.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.playlist.MultiControllerPlaylist;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivevan.xv;
import mivevan.ye;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private Context context;
    private PlayerConfig a;
    private PlayerConfig b;
    private PlayerConfig c;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // licenseLoader is a static PlayerSDK field shared by every test, so it is cleared here so
        // that no loader left by another test affects the playlists.
        PlayerSDK.licenseLoader = null;
        a = new PlayerConfig.Builder("http://127.0.0.1:1/a.mpd").get();
        // b ends in .mp4 while a and c end in .mpd, and the checks below expect b's source to come
        // from a different kind of plugin than a's.
        b = new PlayerConfig.Builder("http://127.0.0.1:1/b.mp4").get();
        c = new PlayerConfig.Builder("http://127.0.0.1:1/c.mpd").get();
    }

    @Test
    public void singleControllerPlaylistKeepsSourcesAndItemsInStep() {
        final List<PlayerConfig> changes = new ArrayList<>();
        SingleControllerPlaylist playlist = new SingleControllerPlaylist(context, new SingleControllerPlaylist.PlaylistListener() {
            @Override
            public void onItemChange(PlayerConfig config) {
                changes.add(config);
            }
        });
        // After open only a has been announced: the listener list holds a single entry.
        playlist.open(a, b);
        // Prepared as after a passed SDK initialization: all items go into one concatenated source.
        playlist.new AsyncPlayerLoader(playlist.getPlayerPlugin(a)).onPostExecute(null);
        // The loader's onPostExecute was called by hand with a null result, which prepares the
        // playlist on the test thread. Only after that does mediaSource hold the concatenated
        // source this cast expects.
        xv sources = (xv) playlist.mediaSource;
        assertEquals(2, playlist.getSize());
        assertEquals(Arrays.asList(a), changes);
        assertSame(a, playlist.getCurrentItem());
        // Each item's source comes from its own plugin.
        assertTrue(sources.a(0) instanceof DashMediaSource);
        assertTrue(sources.a(1) instanceof ExtractorMediaSource);

        PlayerConfig d = new PlayerConfig.Builder("http://127.0.0.1:1/d.mpd").get();
        playlist.addItem(c);
        playlist.addItem(d);
        // The entries are kept by reference before the swaps, so that assertSame can prove the
        // sources themselves move.
        ye sourceA = sources.a(0);
        ye sourceB = sources.a(1);
        ye sourceC = sources.a(2);
        // Swapping a at index 0 with c at index 2 in a, b, c, d gives c, b, a, d, and entries 0
        // and 2 of the source trade places the same way.
        playlist.swap(a, c);
        assertEquals(Arrays.asList(c, b, a, d), playlist.getPlaylist());
        assertSame(sourceC, sources.a(0));
        assertSame(sourceA, sources.a(2));
        // Repeating the same swap restores the first order, so swap undoes itself.
        playlist.swap(a, c);
        assertEquals(Arrays.asList(a, b, c, d), playlist.getPlaylist());
        assertSame(sourceA, sources.a(0));
        assertSame(sourceC, sources.a(2));
        // An item swapped with itself stays where it is.
        playlist.swap(b, b);
        assertEquals(Arrays.asList(a, b, c, d), playlist.getPlaylist());
        assertSame(sourceA, sources.a(0));
        assertSame(sourceB, sources.a(1));

        // Removing b at index 1 shifts c and d down one place, and c's source moves with it from
        // entry 2 to entry 1.
        playlist.removeItem(b);
        assertEquals(Arrays.asList(a, c, d), playlist.getPlaylist());
        assertSame(sourceC, sources.a(1));

        Bundle state = new Bundle();
        // A playlist created with a null listener is enough to restore the saved items in their
        // order a, c, d.
        assertTrue(playlist.saveState(state));
        SingleControllerPlaylist restored = new SingleControllerPlaylist(context, null);
        restored.openState(state);
        assertEquals(Arrays.asList(a, c, d), restored.getPlaylist());
    }

    @Test
    public void multiControllerPlaylistHandsPlaybackToTheNextController() {
        final List<String> events = new ArrayList<>();
        MultiControllerPlaylist playlist = new MultiControllerPlaylist.Builder(context)
                .listener(new MultiControllerPlaylist.AbstractPlaylistListener() {
                    @Override
                    public void onItemChange(PlayerConfig nextItem, PlayerController output, PlayerController next) {
                        events.add("item " + nextItem.contentUrl);
                    }

                    @Override
                    public void onPlaylistEndReached(boolean isLooping) {
                        events.add("end " + isLooping);
                    }
                }).get();
        // Opening starts the first item at once: its controller already has a's URL, and
        // playWhenReady is set.
        playlist.open(a, b, c);
        PlayerController first = playlist.getCurrentController();
        assertSame(a, playlist.getCurrentItem());
        assertEquals(a.contentUrl, first.getPath());
        assertTrue(first.isPlayWhenReady());

        // nextItem returns the item it moves to and hands play to a separate controller, turning
        // playWhenReady off on the controller it leaves.
        assertSame(b, playlist.nextItem());
        PlayerController second = playlist.getCurrentController();
        assertNotSame(first, second);
        assertEquals(b.contentUrl, second.getPath());
        assertTrue(second.isPlayWhenReady());
        assertFalse(first.isPlayWhenReady());

        assertSame(a, playlist.previousItem());
        assertSame(b, playlist.nextItem());
        assertSame(c, playlist.nextItem());
        // At the last item with looping off, nextItem returns null, stays at index 2 and reports
        // "end false". After enableLooping(true), the next call reports "end true" and wraps to a.
        assertNull(playlist.nextItem());
        assertEquals(2, playlist.getCurrentItemIndex());
        playlist.enableLooping(true);
        assertSame(a, playlist.nextItem());
        // The events trace as follows: open adds item a, next adds b, previous adds a, two nexts
        // add b and c, then come the two end reports and the wrap to a. At the end a (current) and
        // b (next) are loaded, while c, two steps ahead, is not.
        assertEquals(Arrays.asList("item " + a.contentUrl, "item " + b.contentUrl, "item " + a.contentUrl,
                "item " + b.contentUrl, "item " + c.contentUrl, "end false", "end true", "item " + a.contentUrl), events);
        // The current item and the one after it are kept loaded.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), playlist.getLoadedConfigs());
    }
}
