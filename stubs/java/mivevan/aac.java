// Stand-in for the media engine's RangedUri (obfuscated name aac): a URI reference with a byte range.
package mivevan;

import android.net.Uri;

public final class aac {
    /** start */
    public final long a_5;
    /** length */
    public final long b;
    private final String referenceUri;

    public aac(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.a_5 = start;
        this.b = length;
    }

    /** resolveUri: the reference resolved against the base URI. */
    public Uri a(String baseUri) {
        // URI.create throws on spaces, unlike ExoPlayer's UriUtil resolution.
        return Uri.parse(java.net.URI.create(baseUri == null ? "" : baseUri).resolve(referenceUri).toString());
    }
}
