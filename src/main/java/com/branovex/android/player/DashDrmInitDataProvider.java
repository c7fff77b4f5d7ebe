/*
 * Finds DRM init data for the video and audio tracks of a DASH stream. loadDrmInitData opens one
 * data source, parses the manifest with MPDParser, and reads init data from the format of the
 * first representation of each track type in the first period. Only when neither track has it in
 * the manifest does it download each first representation's init segment and run it through a webm
 * or other extractor to read the format there. The two results, either of which may be null, go
 * into a DrmInitDataContainer.
 */
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;

import mivevan.aaa;
import mivevan.aac;
import mivevan.aad;
import mivevan.aea;
import mivevan.aec;
import mivevan.aed;
import mivevan.qc;
import mivevan.rz;
import mivevan.so;
import mivevan.ti;
import mivevan.tu;
import mivevan.zd;
import mivevan.zj;
import mivevan.zv;
import mivevan.zw;

import java.io.IOException;

class DashDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {

    /**
     * Only the first period is ever examined; later periods of a multi-period manifest are
     * ignored.
     */
    private final int periodIndex = 0;

    DashDrmInitDataProvider() {
    }

    /**
     * Returns null when the period has no adaptation set of this type, the set has no
     * representations, or the init segment yields no format.
     */
    private rz loadChunkDrmInitData(final aea dataSource, final aaa period, final int type) throws IOException, InterruptedException {
        rz result = null;
        final int adaptationSetIndex = period.a(type);
        if (adaptationSetIndex != -1) {
            zv adaptationSet = period.a_5.get(adaptationSetIndex);
            if (!adaptationSet.a_4.isEmpty()) {
                qc format = loadFormatFromInitSegment(dataSource, type, adaptationSet.a_4.get(0));
                if (format != null) {
                    result = format.a_7;
                }
            }
        }
        return result;
    }

    private qc loadFormatFromInitSegment(final aea dataSource, int trackType, aad representation) throws IOException, InterruptedException {
        zd trackInputExtractor;
        qc format = null;

        final aac rangedUri;
        rangedUri = representation.a_7();
        // Without a ranged uri nothing is downloaded and the result is null.
        if (rangedUri != null) {
            final aed dataSpec = new aed(rangedUri.a(representation.a_5), rangedUri.a_5, rangedUri.b, representation.a_8());
            trackInputExtractor = newWrappedExtractor(trackType, representation.a_4);
            new zj(dataSource, dataSpec, representation.a_4, 0, null,
                    trackInputExtractor).b();
            // The first format the extractor reports is used.
            if (trackInputExtractor.a_5() != null && trackInputExtractor.a_5().length > 0) {
                format = trackInputExtractor.a_5()[0];
            }
        }
        return format;
    }

    private zw loadManifest(final String contentUrl, boolean mergeVideoTracks, final aea dataSource) throws IOException {
        aec dataSourceInputStream = new aec(dataSource, new aed(Uri.parse(contentUrl)));
        try {
            // The stream is opened before parsing and closed in finally, even when parsing throws.
            dataSourceInputStream.a();
            return new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, mergeVideoTracks).parse(dataSource.getUri(), dataSourceInputStream);
        } finally {
            dataSourceInputStream.close();
        }
    }

    private rz loadManifestDrmInitData(aaa period, int type) {
        final int adaptationSetIndex = period.a(type);
        if (adaptationSetIndex != -1) {
            final zv adaptationSet = period.a_5.get(adaptationSetIndex);
            if (!adaptationSet.a_4.isEmpty()) {
                aad videoRepresentation = adaptationSet.a_4.get(0);
                return videoRepresentation.a_4.a_7;
            }
        }
        return null;
    }


    private zd newWrappedExtractor(int trackType, qc format) {
        final String mimeType = format.d;
        // For example, a mime type of video/mp4 picks tu, while video/webm picks ti.
        final boolean useWebmExtractor = mimeType.startsWith("video/webm") || mimeType.startsWith("audio/webm");
        so extractor = useWebmExtractor ? new ti() : new tu();
        return new zd(extractor, trackType, format);
    }

    @Override
    public DrmInitDataContainer loadDrmInitData(String contentUrl, boolean mergeVideoTracks, final DataSourceFactory dataSourceFactory) throws IOException, InterruptedException {
        rz videoDrmData = null;
        rz audioDrmData = null;
        aea dataSource = dataSourceFactory.createDataSource();
        final zw dashManifest = loadManifest(contentUrl, mergeVideoTracks, dataSource);
        // With no periods, both values stay null and a container holding two nulls is returned.
        final int numberOfPeriods = dashManifest.a();

        if (numberOfPeriods > 0) {
            final aaa period = dashManifest.a_4(periodIndex);
            // Track type 2 is video, 1 is audio
            videoDrmData = loadManifestDrmInitData(period, 2);
            audioDrmData = loadManifestDrmInitData(period, 1);

            // If neither part has DRM data in the manifest we try to get it from the raw init segments
            if (videoDrmData == null && audioDrmData == null) {
                // If only one track has manifest data, the other stays null and this fallback is
                // not tried.
                videoDrmData = loadChunkDrmInitData(dataSource, period, 2);
                audioDrmData = loadChunkDrmInitData(dataSource, period, 1);
            }

        }
        return new DrmInitDataContainer(videoDrmData, audioDrmData);
    }
}
