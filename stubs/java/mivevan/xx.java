// Stand-in for the media engine's DeferredMediaPeriod (obfuscated name xx): keeps its media source.
package mivevan;

public final class xx implements yd {
    /** mediaSource */
    public final ye a_9;

    public xx(ye mediaSource) {
        this.a_9 = mediaSource;
    }
}
