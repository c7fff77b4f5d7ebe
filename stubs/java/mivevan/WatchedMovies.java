// Stand-in for the app-side WatchedMovies helper: serializes the list of previously watched movies
// kept in Config (AppConstants.PREV_WATCHED_MOVIES) as a JSON array for the portal's localStorage.
package mivevan;

import com.google.gson.Gson;

import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

public class WatchedMovies {

    public static String serialize(Config config) {
        return new Gson().toJson(config.readStringList(AppConstants.PREV_WATCHED_MOVIES));
    }
}
