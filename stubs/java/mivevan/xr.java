// Stand-in for the media engine's ClippingMediaSource (obfuscated name xr): keeps its source and clip times.
package mivevan;

public final class xr extends BaseMediaSource {
    private final ye mediaSource;
    private final long startPositionUs;
    private final long endPositionUs;

    public xr(ye mediaSource, long startPositionUs, long endPositionUs) {
        this.mediaSource = mediaSource;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
    }
}
