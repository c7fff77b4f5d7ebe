// Stand-in for the media engine's MetadataRenderer (obfuscated name wi): keeps what it is given; decodes nothing.
package mivevan;

import android.os.Looper;

public final class wi extends pt {
    private final wh output;
    private final Looper outputLooper;

    public wi(wh output, Looper outputLooper) {
        super(C.TRACK_TYPE_METADATA);
        this.output = output;
        this.outputLooper = outputLooper;
    }

    @Override
    public int supportsFormat(qc format) {
        return afc.a(format.e) == C.TRACK_TYPE_METADATA ? RendererCapabilities.FORMAT_HANDLED
                : RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Nothing to render: the stand-in reads no samples.
    }

    @Override
    public boolean isEnded() {
        // Never true here; the engine's MetadataRenderer ends once its input stream has ended.
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
