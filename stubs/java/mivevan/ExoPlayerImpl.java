// Stand-in for the media engine's player (ExoPlayerImpl): keeps state, loads and renders nothing.
package mivevan;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what it is told (media source, play flag, position, parameters, listeners) and tells its listeners of
 * each change; it loads, decodes and renders nothing, so it stays buffering once prepared, with an empty
 * timeline.
 */
final class ExoPlayerImpl implements px {
    private final qo[] renderers;
    private final TrackSelector trackSelector;
    private final qf loadControl;
    private final CopyOnWriteArrayList<qm.b> listeners = new CopyOnWriteArrayList<>();

    private ye mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private ql playbackParameters = ql.DEFAULT;

    ExoPlayerImpl(qo[] renderers, TrackSelector trackSelector, qf loadControl) {
        this.renderers = renderers;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    @Override
    public void a() {
        if (mediaSource != null) {
            loadControl.onReleased();
        }
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (qm.b listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public void a(qm.b listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void b(qm.b listener) {
        listeners.remove(listener);
    }

    @Override
    public void a(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        // Both seek callbacks fire at once, before this method returns, unlike ExoPlayer, which
        // sends onSeekProcessed only after its playback thread has handled the seek.
        for (qm.b listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        for (qm.b listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    @Override
    public void a(long positionMs) {
        a(windowIndex, positionMs);
    }

    @Override
    public qn a(qo target) {
        return new qn(target);
    }

    @Override
    public void a(ye mediaSource) {
        this.mediaSource = mediaSource;
        loadControl.onPrepared();
        playbackState = STATE_BUFFERING;
        for (qm.b listener : listeners) {
            listener.onTimelineChanged(a_7(), null, TIMELINE_CHANGE_REASON_PREPARED);
        }
        for (qm.b listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void a(ql playbackParameters) {
        this.playbackParameters = playbackParameters == null ? ql.DEFAULT : playbackParameters;
        for (qm.b listener : listeners) {
            listener.onPlaybackParametersChanged(this.playbackParameters);
        }
    }

    @Override
    public qt a_7() {
        return Timeline.EMPTY;
    }

    @Override
    public int e_2() {
        return 0;
    }

    @Override
    public int a_4() {
        return C.INDEX_UNSET;
    }

    @Override
    public long a_5() {
        return C.TIME_UNSET;
    }

    @Override
    public boolean a_6() {
        return false;
    }

    @Override
    public Object a_8() {
        return null;
    }

    @Override
    public boolean b() {
        return playWhenReady;
    }

    @Override
    public int b_3() {
        return C.INDEX_UNSET;
    }

    @Override
    public int c_2() {
        return playbackState;
    }

    @Override
    public long c_3() {
        return positionMs;
    }

    @Override
    public boolean d() {
        return false;
    }

    @Override
    public long d_3() {
        return positionMs;
    }

    @Override
    public long e() {
        return 0;
    }

    @Override
    public long f() {
        return positionMs;
    }

    @Override
    public int f_3() {
        return windowIndex;
    }

    @Override
    public long g() {
        return positionMs;
    }
}
