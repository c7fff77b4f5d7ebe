// Stand-in for the media engine's LoadControl (obfuscated name qf).
package mivevan;

public interface qf {
    void onPrepared();

    void onTracksSelected(qo[] renderers, yt trackGroups, adl trackSelections);

    void onStopped();

    void onReleased();

    adv getAllocator();

    long getBackBufferDurationUs();

    boolean retainBackBufferFromKeyframe();

    boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);

    boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering);
}
