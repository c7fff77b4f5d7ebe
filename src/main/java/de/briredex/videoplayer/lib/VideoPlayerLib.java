/*
 * Prepares the library's shared settings and resources on the application context, and starts the
 * player SDK when asked to.
 */
package de.briredex.videoplayer.lib;

import android.content.Context;

import com.branovex.android.PlayerSDK;

import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.utils.Config;

/**
 * Start of the video player library, run by the Application and again after the server URLs were
 * changed. It binds the library's settings to the application context, loads the default language
 * and theme resources the screens read from their start, and starts the player SDK the library
 * plays with.
 */
public class VideoPlayerLib {

    public static void init(Context context) {
        // Sets up settings and resources only; the player SDK is not started.
        init(context, false);
    }

    /**
     * @param playerSdk true if the player SDK is started too, for an app that plays videos
     */
    public static void init(Context context, boolean playerSdk) {
        // The application context is used throughout, so no shared instance keeps a reference to
        // an activity that was passed in.
        Context appContext = context.getApplicationContext();
        // Config keeps the first context it is given for the whole process.
        Config.getInstance(appContext);
        // Language and theme are reset to their defaults on every call, including the call made
        // again after the server URLs change.
        LanguageResource.getInstance(appContext).setDefaultResource(appContext);
        ThemeResource.getInstance(appContext).setDefaultResource(appContext);
        if (playerSdk) {
            // The SDK checks its licence while it starts, off the main thread; a refusal reaches
            // the player's listeners when a video is opened.
            PlayerSDK.init(appContext);
        }
    }
}
