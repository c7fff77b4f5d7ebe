// Stand-in for the media engine's MergingMediaSource (obfuscated name yh): keeps its sources.
package mivevan;

public final class yh extends BaseMediaSource {
    private final ye[] mediaSources;

    public yh(ye... mediaSources) {
        this.mediaSources = mediaSources;
    }
}
