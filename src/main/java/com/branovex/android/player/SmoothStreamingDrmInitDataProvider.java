/*
 * Reads a Smooth Streaming manifest through a data source from the supplied factory and turns its
 * protection element into DRM init data for the player. loadDrmInitData fetches and parses the
 * manifest, then wraps the element's scheme UUID and payload into one video and one audio
 * DrmInitData, both built from the same bytes. When the manifest has no protection element, both
 * halves of the returned container are null, but the container itself is still returned.
 */
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;

import mivevan.aea;
import mivevan.DataSourceInputStream;
import mivevan.DataSpec;
import mivevan.DrmInitData;
import mivevan.SsManifest;
import mivevan.SsManifestParser;

import java.io.IOException;

/**
 * Provides the DrmInitData of Smooth Streaming content, read from the protection element of the manifest.
 */
class SmoothStreamingDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {

    /**
     * Opens a stream for the URL on the given data source and parses the manifest from it. The
     * finally block closes the stream whether open or parse succeeds or throws, and any
     * IOException then reaches the caller.
     */
    private SsManifest loadManifest(final String url, final aea dataSource) throws IOException {
        final DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(url)));
        try {
            inputStream.open();
            return new SsManifestParser().parse(dataSource.getUri(), inputStream);
        } finally {
            inputStream.close();
        }
    }

    @Override
    public DrmInitDataContainer loadDrmInitData(final String manifestUrl, final boolean loopMode, final DataSourceFactory dataSourceFactory) throws IOException {
        final SsManifest manifest = loadManifest(manifestUrl, dataSourceFactory.createDataSource());
        DrmInitData videoDrmInitData = null;
        DrmInitData audioDrmInitData = null;
        if(manifest.protectionElement != null) {
            final DrmInitData.SchemeData[] videoSchemeDatas = new DrmInitData.SchemeData[1];
            // Video and audio each get their own one-entry SchemeData array with the same UUID and
            // data, differing only in the MIME type.
            videoSchemeDatas[0] = new DrmInitData.SchemeData(manifest.protectionElement.uuid, "video/mp4", manifest.protectionElement.data);
            videoDrmInitData = new DrmInitData(videoSchemeDatas);

            final DrmInitData.SchemeData[] audioSchemeDatas = new DrmInitData.SchemeData[1];
            audioSchemeDatas[0] = new DrmInitData.SchemeData(manifest.protectionElement.uuid, "audio/mp4", manifest.protectionElement.data);
            audioDrmInitData = new DrmInitData(audioSchemeDatas);
        }
        return new DrmInitDataContainer(videoDrmInitData, audioDrmInitData);
    }
}
