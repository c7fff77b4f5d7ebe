package de.briredex.videoplayer.lib;

import android.app.LoaderManager;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.briredex.videoplayer.lib.loader.VideoAndAdvLoader;
import de.briredex.videoplayer.lib.loader.VideoTitleLoader;
import de.briredex.videoplayer.lib.model.PlayListResponse;
import de.briredex.videoplayer.lib.model.ServerData;
import de.briredex.videoplayer.lib.model.VideoDetail;
import de.briredex.videoplayer.lib.utils.AppConstants;

/**
 * Video screen, opened from the portal with a portal video link as data Uri. It loads the link's
 * playlist and the title of the current item.
 */
public class VideoPlaybackActivity extends AppCompatActivity {

    private ServerData serverData;
    private PlayListResponse playList;
    private VideoDetail videoDetail;

    private final LoaderManager.LoaderCallbacks<PlayListResponse> playListCallbacks =
            new LoaderManager.LoaderCallbacks<PlayListResponse>() {
                @Override
                public Loader<PlayListResponse> onCreateLoader(int id, Bundle args) {
                    return new VideoAndAdvLoader(VideoPlaybackActivity.this, serverData);
                }

                @Override
                public void onLoadFinished(Loader<PlayListResponse> loader, PlayListResponse data) {
                    playList = data;
                    if (data != null && !data.getItems().isEmpty()) {
                        getLoaderManager().initLoader(AppConstants.VIDEO_TITLE_LOADER_ID, null, titleCallbacks).forceLoad();
                    }
                }

                @Override
                public void onLoaderReset(Loader<PlayListResponse> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<VideoDetail> titleCallbacks =
            new LoaderManager.LoaderCallbacks<VideoDetail>() {
                @Override
                public Loader<VideoDetail> onCreateLoader(int id, Bundle args) {
                    return new VideoTitleLoader(VideoPlaybackActivity.this, serverData, playList.getCurrentItem());
                }

                @Override
                public void onLoadFinished(Loader<VideoDetail> loader, VideoDetail data) {
                    videoDetail = data;
                    if (data != null) {
                        setTitle(data.getTitle());
                    }
                }

                @Override
                public void onLoaderReset(Loader<VideoDetail> loader) {
                }
            };

    /**
     * The link's query parameters carry the server data, e.g.
     * va-boardconnect://play?videoId=42&amp;clientId=abc&amp;clientType=app&amp;guiLanguage=en.
     */
    private static ServerData readServerData(Uri link) {
        return new ServerData()
                .setVideoId(link.getQueryParameter("videoId"))
                .setClientId(link.getQueryParameter("clientId"))
                .setClientType(link.getQueryParameter("clientType"))
                .setGuiLanguage(link.getQueryParameter("guiLanguage"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverData = readServerData(getIntent().getData());
        getLoaderManager().initLoader(AppConstants.VIDEO_PLAYLIST_LOADER_ID, null, playListCallbacks).forceLoad();
    }
}
