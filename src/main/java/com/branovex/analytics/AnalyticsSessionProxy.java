/*
 * Fans each analytics event out to a list of sessions so that callers can treat many sessions as
 * one. Start, stop, error, ad and seek calls are forwarded to every session in list order. The
 * open and destroy callbacks do nothing. detachFromController asks every session and combines
 * their answers. A null or empty list turns every forwarding call into a no-op.
 */
package com.branovex.analytics;

import android.os.Bundle;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;

import java.util.List;

/**
 * Helper class that allows clients to work with multiple {@link AnalyticsSession} instances in a transparent way.
 */
public class AnalyticsSessionProxy implements AnalyticsSession {

    private static final String TAG = "Analytics";

    /**
     * Used as passed in and may be null; each method checks for that before iterating.
     */
    private final List<AnalyticsSession> sessions;

    public AnalyticsSessionProxy(List<AnalyticsSession> sessions) {
        this.sessions = sessions;
    }

    /**
     * Returns no identifying class of its own.
     */
    @Override
    public Class id() {
        return null;
    }

    /**
     * The open and destroy callbacks are not forwarded to the wrapped sessions.
     */
    @Override
    public void onOpenState(PlayerController controller, PlayerConfig config) {

    }

    @Override
    public void onOpenBundle(PlayerController controller, Bundle bundle) {

    }

    @Override
    public void onDestroy(PlayerController controller) {

    }

    @Override
    public void start(PlayerController controller, AnalyticsMetaData data) {
        // Nothing to forward when the list is null or empty; otherwise each session is called in
        // list order.
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.start(controller, data);
        }
    }

    @Override
    public void stop() {
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.stop();
        }
    }

    @Override
    public boolean detachFromController() {
        // Starting at true means a null or empty list reports that detaching is supported.
        boolean result = true;
        if (this.sessions != null) {
            for (AnalyticsSession session : this.sessions) {
                boolean abiltyToDetach = session.detachFromController();
                if (!abiltyToDetach) {
                    Log.w(TAG, "Analytics session " + session.getClass().getName() + " does not support detaching.");
                }
                // The non-short-circuit &= keeps the loop going after a refusal, so every session
                // still gets detachFromController called and each refusal is logged; for answers
                // true, false, true the result is false.
                result &= abiltyToDetach;
            }
        }

        // true only if every session supports detaching
        return result;
    }

    @Override
    public void sendError(String code, String message, int severity) {
        // Error code, message and severity go unchanged to each session.
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.sendError(code, message, severity);
        }
    }

    @Override
    public void adStart(int adIndex, int adStartTime, int adDuration) {
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.adStart(adIndex, adStartTime, adDuration);
        }
    }

    @Override
    public void adStop() {
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.adStop();
        }
    }

    @Override
    public void seekStart(long position) {
        // The seek position is handed unchanged to each session; seekEnd and seekProcessed below
        // follow the same pattern.
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.seekStart(position);
        }
    }

    @Override
    public void seekEnd() {
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.seekEnd();
        }
    }

    @Override
    public void seekProcessed() {
        if (this.sessions == null || this.sessions.size() == 0) {
            return;
        }
        for (AnalyticsSession session : this.sessions) {
            session.seekProcessed();
        }
    }
}
