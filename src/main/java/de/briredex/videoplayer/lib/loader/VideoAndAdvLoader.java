/*
 * Fetches the playlist for one video from the server and parses it into a PlayListResponse. The
 * constructor resolves the base URL from Config with a built-in default. loadInBackground returns
 * null when no server data was given; otherwise retrieveVideoData builds the playlist URL, records
 * it in AppUtils.PING_URL, fetches it and parses the body with JsonUtils. Failures are logged and
 * reported to the optional error listener, which must be set before loading starts to receive
 * them.
 */
package de.briredex.videoplayer.lib.loader;

import android.content.Context;
import android.util.Log;
import android.util.MalformedJsonException;

import com.google.gson.JsonSyntaxException;

import de.briredex.videoplayer.lib.listener.LoadingErrorListener;
import de.briredex.videoplayer.lib.model.PlayListResponse;
import de.briredex.videoplayer.lib.model.ServerData;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.AppUtils;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.JsonUtils;

import mivevan.mc;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * Asynchronous loader for video and advertisement information from server.
 */
public class VideoAndAdvLoader extends mc<PlayListResponse> {
    /**
     * Title for debugging.
     */
    private static final String LOG_TITLE = VideoAndAdvLoader.class.toString();

    /**
     * Server data.
     */
    private ServerData serverData;

    /**
     * Base url for server calls.
     */
    private String baseUrl;
    /**
     * Optional; while it is null, errors are only logged.
     */
    private LoadingErrorListener listener;

    /**
     * Constructor.
     *
     * @param context    Context semantics are provided by.
     * @param serverData Server data.
     */
    public VideoAndAdvLoader(Context context, ServerData serverData) {
        // The base URL is looked up under DOMAIN_NAME_KEY, then under "domain_constant_key", and
        // only then falls back to the literal default.
        super(context);
        // Base url is configurable from the host application
        baseUrl = Config.getInstance(context).getString(AppConstants.DOMAIN_NAME_KEY,
                Config.getInstance(context).getString("domain_constant_key", "https://www.cabin-media.example"));
        this.serverData = serverData;
    }

    @Override public PlayListResponse loadInBackground() {
        // Loads video data from the server
        if (serverData != null) {
            return retrieveVideoData();
        }
        return null;
    }

    /**
     * Loads complete video info from the server.
     *
     * @return playlist created from the video info. The playlist can be <code>null</code> if loading the video information fails.
     */
    private PlayListResponse retrieveVideoData() {
        PlayListResponse playListResponse = null;

        try {
            // The shared static PING_URL is set before the request, so it holds the URL even if
            // the request fails. For video id 42 and client type x, it becomes baseUrl +
            // "/api/playlist/42?clientType=x".
            AppUtils.PING_URL = baseUrl + "/api/playlist/" + serverData.getVideoId() + "?clientType=" + serverData.getClientType();
            final String videoResponse = AppUtils.retrieveResponse(baseUrl + "/api/playlist/" + serverData.getVideoId() + "?clientType=" + serverData.getClientType());
            Log.i(LOG_TITLE, "Video Response: " + videoResponse);
            // A null response body counts as UNEXPECTED_ERROR and leaves the result null.
            if (videoResponse != null) {
                playListResponse = JsonUtils.getVideoInfo(videoResponse);
            } else {
                if (listener != null) {
                    listener.onError(LoadingErrorListener.UNEXPECTED_ERROR);
                }
            }
        } catch (MalformedURLException e) {
            // MalformedURLException, ProtocolException and MalformedJsonException are all
            // IOExceptions, so they must be caught before the IOException branch or they would be
            // reported as NETWORK_ERROR.
            Log.e(LOG_TITLE, e.toString());
            if (listener != null) {
                listener.onError(LoadingErrorListener.UNEXPECTED_ERROR);
            }
        } catch (ProtocolException e) {
            Log.e(LOG_TITLE, e.toString());
            if (listener != null) {
                listener.onError(LoadingErrorListener.UNEXPECTED_ERROR);
            }
        } catch (MalformedJsonException e) {
            Log.e(LOG_TITLE, e.toString());
            if (listener != null) {
                listener.onError(LoadingErrorListener.UNEXPECTED_ERROR);
            }
        } catch (IOException e) {
            // Only the remaining IOExceptions, such as connection failures, are reported as
            // NETWORK_ERROR.
            Log.e(LOG_TITLE, e.toString());
            if (listener != null) {
                listener.onError(LoadingErrorListener.NETWORK_ERROR);
            }
        } catch (JsonSyntaxException e) {
            // Gson throws this unchecked exception when the body is not valid JSON for the
            // playlist model.
            Log.e(LOG_TITLE, e.toString());
            if (listener != null) {
                listener.onError(LoadingErrorListener.UNEXPECTED_ERROR);
            }
        }

        // Null on every failure path; otherwise the parsed playlist.
        return playListResponse;
    }

    public void setErrorListener(LoadingErrorListener listener) {
        this.listener = listener;
    }
}
