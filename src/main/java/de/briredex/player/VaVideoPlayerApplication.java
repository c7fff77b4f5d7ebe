/*
 * Initialises the library at application start and records whether the welcome flag was already
 * stored.
 */
package de.briredex.player;

import de.briredex.bc.player.VideoPlayerApplication;
import de.briredex.videoplayer.lib.VideoPlayerLib;
import de.briredex.videoplayer.lib.utils.Config;

public class VaVideoPlayerApplication extends VideoPlayerApplication {

    @Override
    public void initLibrary() {
        VideoPlayerLib.init(getApplicationContext(), true);
        // Read before it is written, so it is false when no flag was stored yet.
        firstTimeWelcome = Config.getInstance(this).getBoolean("isFirstTimeWelcome", false);
        Config.getInstance(this).setBoolean("isFirstTimeWelcome", true);
    }
}
