/*
 * Declares the calls a player controller makes on one analytics session: start with the controller
 * and metadata, then seek, ad and error events while playing, then stop. detachFromController lets
 * a session report whether it can outlive its controller.
 */
package com.branovex.analytics;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

/**
 * A player controller component that reports the playback of one content to an analytics service.
 * The controller collects its analytics components in an {@link AnalyticsSessionProxy}.
 */
public interface AnalyticsSession extends PlayerControllerPlugin.Component {

    void start(PlayerController controller, AnalyticsMetaData data);

    void stop();

    /**
     * @return true if the session can go on without its controller
     */
    boolean detachFromController();

    void sendError(String code, String message, int severity);

    void adStart(int adIndex, int adStartTime, int adDuration);

    void adStop();

    void seekStart(long position);

    void seekEnd();

    void seekProcessed();
}
