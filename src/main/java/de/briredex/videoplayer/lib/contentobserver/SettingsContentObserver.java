package de.briredex.videoplayer.lib.contentobserver;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Detects Global setting changes through content provider
 */
public class SettingsContentObserver extends ContentObserver {
    /**
     * Never checked for null here; a null callback makes every onChange throw.
     */
    private SettingsChangedCallback callback;

    public SettingsContentObserver(Handler handler, SettingsChangedCallback callback) {
        super(handler);
        this.callback = callback;
    }

    @Override public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Forwards every change, including ones this process caused itself, so the callback must
        // filter on selfChange if it cares.
        callback.onChange(selfChange);
    }

    /**
     * Callback for setting change event notification
     */
    public interface SettingsChangedCallback {
        /**
         * Indicates that a setting has changed
         */
        public void onChange(boolean selfChange);
    }
}
