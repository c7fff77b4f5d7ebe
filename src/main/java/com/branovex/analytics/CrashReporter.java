/*
 * Receives log lines, caught exceptions and typed key-value pairs describing SDK state, for an
 * outside crash analysis tool.
 */
package com.branovex.analytics;

/**
 * An external debugging/analysis tool that {@link Crashlog} passes its events on to.
 */
public interface CrashReporter {
    void log(String tag, String line);

    void report(Throwable exception);

    void set(String key, String value);

    void set(String key, int value);

    void set(String key, boolean value);

    void set(String key, double value);
}
