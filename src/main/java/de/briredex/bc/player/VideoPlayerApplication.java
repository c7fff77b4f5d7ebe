package de.briredex.bc.player;

import android.app.Application;

import de.briredex.videoplayer.lib.VideoPlayerLib;

public class VideoPlayerApplication extends Application {

    // True if the welcome tutorial was already shown on an earlier start; set by subclasses.
    public static boolean firstTimeWelcome = false;

    /**
     * Overridable hook, run from onCreate after super.onCreate.
     */
    public void initLibrary() {
        VideoPlayerLib.init(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLibrary();
    }

}
