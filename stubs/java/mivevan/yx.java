// Stand-in for the media engine's AdsMediaSource (obfuscated name yx): keeps what it is given.
package mivevan;

public final class yx extends BaseMediaSource {
    private final ye contentMediaSource;
    private final aea.a dataSourceFactory;
    private final yw adsLoader;
    private final yw.a adViewProvider;

    public yx(ye contentMediaSource, aea.a dataSourceFactory, yw adsLoader, yw.a adViewProvider) {
        this.contentMediaSource = contentMediaSource;
        this.dataSourceFactory = dataSourceFactory;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }
}
