// Stand-in for the media engine's DASH EventStream (obfuscated name zz): keeps scheme, value and timescale.
package mivevan;

public final class zz {
    public final String schemeIdUri;
    public final String value;
    public final long timescale;

    public zz(String schemeIdUri, String value, long timescale) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.timescale = timescale;
    }
}
