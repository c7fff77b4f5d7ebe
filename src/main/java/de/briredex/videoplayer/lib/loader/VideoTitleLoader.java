/*
 * Fetches the deep-content detail for one VideoInfo and attaches it to that same object. No
 * request is made when the info has no deep content id. On success, the parsed VideoDetail is both
 * returned and stored on vInfo, where callers can read it back through getVideoInfo. Errors are
 * only logged, and the result is then null.
 */
package de.briredex.videoplayer.lib.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import de.briredex.videoplayer.lib.model.ServerData;
import de.briredex.videoplayer.lib.model.VideoDetail;
import de.briredex.videoplayer.lib.model.VideoInfo;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.AppUtils;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.JsonUtils;

import mivevan.mc;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * Asynchronous loader for All the information related to the video tile.
 */
public class VideoTitleLoader extends mc<VideoDetail> {

    /**
     * Connect timeout in milliseconds: 5000 ms.
     */
    public static final int CONNECTION_TIME_OUT = 5 * 1000;

    /**
     * Read timeout in milliseconds: 2000 ms.
     */
    public static final int READ_TIME_OUT = 2 * 1000;
    /**
     * Title for debugging.
     */
    private static String LOG_TITLE = "VideoTitleLoader";

    /**
     * Base url for server calls.
     */
    private String baseUrl;

    /**
     * Deep Content API Url
     */
    private String deepContentApiUrl = "/api/deepcontent/";

    /**
     * Query parameter prefix; the GUI language from serverData is appended to it.
     */
    private String language = "language=";
    /**
     * Server data.
     */
    private ServerData serverData;

    /**
     * Must be non-null, because loadInBackground reads its deep content id without a check.
     */
    private VideoInfo vInfo;

    /**
     * Constructor.
     *
     * @param context    Context semantics are provided by.
     * @param serverData Server data.
     */
    public VideoTitleLoader(Context context, ServerData serverData, VideoInfo vInfo) {
        super(context);
        // Base url is configurable from the host application
        baseUrl = Config.getInstance(context).getString(AppConstants.DOMAIN_NAME_KEY,
                Config.getInstance(context).getString("domain_constant_key", "https://www.cabin-media.example"));
        this.serverData = serverData;
        this.vInfo = vInfo;
    }

    public VideoInfo getVideoInfo() {
        return vInfo;
    }

    @Override public VideoDetail loadInBackground() {
        VideoDetail videoDetail = null;

        try {
            String deepContentUrl = "";
            // For deep content id abc and GUI language en, the URL is baseUrl +
            // "/api/deepcontent/abc?language=en". A null or empty id leaves the URL empty.
            if (null != vInfo.getDeepContentId() && !vInfo.getDeepContentId().equals("")) {
                deepContentUrl = baseUrl + deepContentApiUrl + vInfo.getDeepContentId() + "?" + language + serverData.getGuiLanguage();
            }

            // An empty URL skips the network call, and the method returns null.
            if (!TextUtils.isEmpty(deepContentUrl)) {
                String videoResponse = AppUtils.retrieveResponse(deepContentUrl);
                if (videoResponse != null) {
                    videoDetail = JsonUtils.getVideoDetail(videoResponse);
                    // The detail is stored on the shared VideoInfo, so it stays with the info
                    // object after the load finishes.
                    vInfo.setVideoDetail(videoDetail);
                }
            }
        } catch (MalformedURLException e) {
            // MalformedURLException and ProtocolException are both IOExceptions; all three
            // branches only log, and the method returns null.
            Log.e(LOG_TITLE, e.toString());
        } catch (ProtocolException e) {
            Log.e(LOG_TITLE, e.toString());
        } catch (IOException e) {
            Log.e(LOG_TITLE, e.toString());
        }
        return videoDetail;
    }
}
