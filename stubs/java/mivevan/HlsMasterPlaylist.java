// Stand-in for the media engine's HlsMasterPlaylist (e = variants, a = HlsUrl): keeps what it is given.
package mivevan;

import android.net.Uri;

import java.util.List;

public final class HlsMasterPlaylist {
    public final String baseUri;
    /** variants */
    public final List<HlsMasterPlaylist.a> e;

    public HlsMasterPlaylist(String baseUri, List<HlsMasterPlaylist.a> variants) {
        this.baseUri = baseUri;
        this.e = variants;
    }

    /** HlsUrl */
    public static final class a {
        public final Uri url;
        public final Format format;

        public a(Uri url, Format format) {
            this.url = url;
            this.format = format;
        }
    }
}
