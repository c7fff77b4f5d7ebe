/*
 * Reads a media URL only until its extractor reports a first format, and returns that format's a_7
 * as video DRM init data, with audio init data always null. The class acts as the extractor's own
 * output: every track id maps back to this object, format() records the format and sample data is
 * discarded. loadDrmInitData therefore depends on format() being called from inside its read loop.
 */
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;

import mivevan.C;
import mivevan.aea;
import mivevan.aed;
import mivevan.aff;
import mivevan.afs;
import mivevan.qc;
import mivevan.rz;
import mivevan.sl;
import mivevan.sp;
import mivevan.sy;
import mivevan.tu;
import mivevan.zd;

import java.io.IOException;

class ExtractorInitDataProvider implements PlayerPlugin.DrmInitDataProvider, sy, zd.b {

    private qc format;

    @Override
    public DrmInitDataContainer loadDrmInitData(String url, boolean mergeVideoTracks, DataSourceFactory dataSourceFactory) throws IOException, InterruptedException {
        aea dataSource = dataSourceFactory.createDataSource();
        aed dataSpec = new aed(Uri.parse(url), 0);
        zd extractor = new zd(new tu(), 2, qc.b(null, null, "video/mp4", null, null, -1, 1, 1, null));

        // Cleared on every call so a format from an earlier load is never returned.
        format = null;
        try {

            aed loadDataSpec = dataSpec;
            sl input = new sl(dataSource, loadDataSpec.a_6, dataSource.open(loadDataSpec));

            extractor.a(this, C.TIME_UNSET, C.TIME_UNSET);

            // Read until the first format is reported or the extractor stops continuing
            boolean finished = false;
            // The loop ends on the first reported format or when a read returns a nonzero result;
            // if no format arrives, the video init data is null.
            while (!finished && format == null) {
                int result = extractor.a_8.a(input, null);
                finished = result != 0;
            }
        } finally {
            // Runs in finally, so the data source is passed to afs.a even when opening or reading
            // throws.
            afs.a(dataSource);
        }

        final rz videoDrmInitData = format != null ? format.a_7 : null;
        final rz audioDrmInitData = null;
        return new DrmInitDataContainer(videoDrmInitData, audioDrmInitData);
    }

    @Override
    public sy track(int id, int type) {
        return this;
    }

    @Override
    public void format(qc format) {
        this.format = format;
    }

    @Override
    public int sampleData(sp input, int length, boolean allowEndOfStream) {
        // Reports the full length as consumed without reading the input.
        return length;
    }

    @Override
    public void sampleData(aff buffer, int length) {

    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, sy.a cryptoData) {

    }
}
