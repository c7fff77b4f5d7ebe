/*
 * Tests AnalyticsSessionProxy with two recording sessions. Every call made on the proxy must reach
 * each session in the same order and with its arguments. detachFromController is true only when
 * every wrapped session agrees, so one refusing session makes the proxy refuse. A null session
 * list behaves like no sessions: calls go nowhere and detaching is allowed.
 */
package com.branovex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSessionProxyTest {

    /**
     * Records each playback call as one line of text so whole call sequences can be compared; the
     * component callbacks record nothing.
     */
    static class RecordingSession implements AnalyticsSession {
        final List<String> calls = new ArrayList<>();
        /**
         * The answer this session gives to detachFromController.
         */
        final boolean detachable;

        RecordingSession(boolean detachable) {
            this.detachable = detachable;
        }

        @Override public void onOpenBundle(PlayerController playerController, Bundle bundle) { }

        @Override public void onOpenState(PlayerController playerController, PlayerConfig playerConfig) { }

        @Override public void onDestroy(PlayerController playerController) { }

        @Override public Class id() { return RecordingSession.class; }

        @Override public void start(PlayerController controller, AnalyticsMetaData data) { calls.add("start " + data.assetId); }

        @Override public void stop() { calls.add("stop"); }

        @Override public boolean detachFromController() { return detachable; }

        @Override public void sendError(String code, String message, int severity) { calls.add("error " + code + " " + message + " " + severity); }

        @Override public void adStart(int adIndex, int adStartTime, int adDuration) { calls.add("adStart " + adIndex + " " + adStartTime + " " + adDuration); }

        @Override public void adStop() { calls.add("adStop"); }

        @Override public void seekStart(long position) { calls.add("seekStart " + position); }

        @Override public void seekEnd() { calls.add("seekEnd"); }

        @Override public void seekProcessed() { calls.add("seekProcessed"); }
    }

    @Test
    public void everySessionGetsTheCallsAndDetachingNeedsAllOfThem() {
        RecordingSession detachable = new RecordingSession(true);
        RecordingSession attached = new RecordingSession(false);
        AnalyticsSessionProxy proxy = new AnalyticsSessionProxy(Arrays.<AnalyticsSession>asList(detachable, attached));

        // A null controller is enough here, because the recording sessions never use it.
        proxy.start(null, new AnalyticsMetaData(false, "asset-1"));
        proxy.seekStart(5000);
        proxy.seekEnd();
        proxy.seekProcessed();
        proxy.adStart(1, 2, 3);
        proxy.adStop();
        proxy.sendError("E1", "failed", 2);
        proxy.stop();

        List<String> expected = Arrays.asList("start asset-1", "seekStart 5000", "seekEnd", "seekProcessed",
                "adStart 1 2 3", "adStop", "error E1 failed 2", "stop");
        assertEquals(expected, detachable.calls);
        assertEquals(expected, attached.calls);
        // A single session answering false makes the proxy answer false, even though the other
        // session would detach.
        assertFalse(proxy.detachFromController());
        assertTrue(new AnalyticsSessionProxy(Arrays.<AnalyticsSession>asList(detachable)).detachFromController());

        // A null list must not throw on start or stop, and with no session to object, detaching is
        // allowed.
        AnalyticsSessionProxy empty = new AnalyticsSessionProxy(null);
        empty.start(null, new AnalyticsMetaData(true, "asset-2"));
        empty.stop();
        assertTrue(empty.detachFromController());
    }
}
