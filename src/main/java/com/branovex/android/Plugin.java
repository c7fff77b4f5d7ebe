/*
 * Base for SDK extensions. Subclasses must implement register, may override init, and are
 * identified by their class name.
 */
package com.branovex.android;

import android.content.Context;

/**
 * An SDK extension. {@link PlayerSDK#register(Plugin)} calls {@link #register()} once, when the
 * plugin is added, and {@link #init(Context)} once the SDK is initialized.
 */
public abstract class Plugin {

    /**
     * Registers the parts this plugin provides (renderers, player plugins, DRMs...) with the SDK.
     */
    public abstract void register();

    /**
     * Called after the SDK initialization succeeded.
     *
     * @param context the application context
     */
    public void init(Context context) {
    }

    /**
     * @return the id the plugin is reported under, its simple class name.
     */
    public String getId() {
        // Two plugin classes with the same simple name in different packages report the same id.
        return getClass().getSimpleName();
    }
}
