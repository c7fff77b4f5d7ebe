// Stand-in for the media engine's BaseRenderer (obfuscated name pt): renders nothing.
package mivevan;

/**
 * Keeps its track type; the stand-in player never enables it (state stays disabled) nor gives it a sample
 * stream, so reading gives nothing.
 */
public abstract class pt implements Renderer, RendererCapabilities {
    /** Result of readSource when nothing was read. */
    public static final int RESULT_NOTHING_READ = -3;

    private final int trackType;
    private int state;
    private ym stream;

    public pt(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }

    public final int getState() {
        return state;
    }

    @Override
    public final ym getStream() {
        return stream;
    }

    /** Reads from the stream into the holder or buffer; the stand-in's streams carry no samples. */
    protected final int readSource(qd formatHolder, abu buffer, boolean formatRequired) {
        return RESULT_NOTHING_READ;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() {
        return 0;
    }

    protected void onEnabled(boolean joining) {
    }

    protected void onStreamChanged(qc[] formats, long offsetUs) throws pw {
    }

    protected void onPositionReset(long positionUs, boolean joining) throws pw {
    }

    protected void onDisabled() {
    }

    public abstract void render(long positionUs, long elapsedRealtimeUs) throws pw;

    public abstract boolean isEnded();

    public abstract boolean isReady();
}
