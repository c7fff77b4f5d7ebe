// Stand-in for the media engine's ExoPlayer (obfuscated name px): the player calls the project makes.
package mivevan;

public interface px extends qm {
    /** release */
    void a();

    /** setPlayWhenReady */
    void a(boolean playWhenReady);

    /** addListener */
    void a(qm.b listener);

    /** removeListener */
    void b(qm.b listener);

    /** seekTo(windowIndex, positionMs) */
    void a(int windowIndex, long positionMs);

    /** seekTo(positionMs) */
    void a(long positionMs);

    /** createMessage */
    qn a(qo target);

    /** prepare */
    void a(ye mediaSource);

    /** setPlaybackParameters */
    void a(ql playbackParameters);

    /** getNextWindowIndex */
    int a_4();

    /** getDuration (ms) */
    long a_5();

    /** isCurrentWindowDynamic */
    boolean a_6();

    /** getCurrentManifest */
    Object a_8();

    /** getPlayWhenReady */
    boolean b();

    /** getPreviousWindowIndex */
    int b_3();

    /** getPlaybackState */
    int c_2();

    /** getContentPosition (ms) */
    long c_3();

    /** isPlayingAd */
    boolean d();

    /** getBufferedPosition (ms) */
    long d_3();

    /** getTotalBufferedDuration (ms) */
    long e();

    /** getCurrentPositionInPeriod (ms) */
    long f();

    /** getCurrentWindowIndex */
    int f_3();

    /** getCurrentPosition (ms) */
    long g();
}
