// Stand-in for the media engine's SingleSampleMediaSource (obfuscated name yr): keeps what it is given.
package mivevan;

import android.net.Uri;

public final class yr extends BaseMediaSource {
    private final Uri uri;
    private final aea.a dataSourceFactory;
    private final qc format;
    private final long durationUs;

    public yr(Uri uri, aea.a dataSourceFactory, qc format, long durationUs) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.format = format;
        this.durationUs = durationUs;
    }
}
