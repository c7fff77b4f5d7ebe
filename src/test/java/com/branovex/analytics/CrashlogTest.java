/*
 * Checks that Crashlog hands every set, log and report to all registered reporters, in call order
 * and through the overload matching the value's type, and that a null reporter is refused when it
 * is added.
 */
package com.branovex.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrashlogTest {

    /**
     * Tags each event with the overload that received it, so an int that reached the String setter
     * would show up as a mismatch.
     */
    static class RecordingReporter implements CrashReporter {
        final List<String> events = new ArrayList<>();

        @Override public void log(String tag, String line) { events.add("log " + tag + " " + line); }

        @Override public void report(Throwable exception) { events.add("report " + exception.getMessage()); }

        @Override public void set(String key, String value) { events.add("set " + key + "=" + value); }

        @Override public void set(String key, int value) { events.add("set int " + key + "=" + value); }

        @Override public void set(String key, boolean value) { events.add("set boolean " + key + "=" + value); }

        @Override public void set(String key, double value) { events.add("set double " + key + "=" + value); }
    }

    @Test
    public void eventsReachEveryReporterWithTheirType() {
        RecordingReporter first = new RecordingReporter();
        RecordingReporter second = new RecordingReporter();
        // Both reporters are added to Crashlog's static state, and nothing here removes them
        // afterwards.
        Crashlog.addReporter(first);
        Crashlog.addReporter(second);

        Crashlog.set(Crashlog.KEY_URL, "http://127.0.0.1/m.mpd");
        Crashlog.set(Crashlog.KEY_DISPLAY_COUNT, 2);
        Crashlog.set(Crashlog.KEY_DISPLAY_SECURE, true);
        Crashlog.set(Crashlog.KEY_POSITION, 1.5);
        Crashlog.log("Tag", "line");
        Crashlog.report(new IllegalStateException("boom"));

        // The key constants are expected as fixed strings, for example KEY_POSITION as
        // CL-Playback-PositionMS, so changing a constant's value fails this test.
        List<String> expected = Arrays.asList(
                "set CL-Playback-URL=http://127.0.0.1/m.mpd",
                "set int CL-Display-Count=2",
                "set boolean CL-Display-Secure=true",
                "set double CL-Playback-PositionMS=1.5",
                "log Tag line",
                "report boom");
        assertEquals(expected, first.events);
        assertEquals(expected, second.events);
    }

    @Test(expected = NullPointerException.class)
    public void aNullReporterIsRefused() {
        // Passes only if adding a null reporter throws NullPointerException.
        Crashlog.addReporter(null);
    }
}
