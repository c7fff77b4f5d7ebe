// Stand-in for the media engine's TextRenderer (obfuscated name abx): keeps what it is given; decodes no subtitles.
package mivevan;

import android.os.Looper;

public final class abx extends pt {
    private final abw output;
    private final Looper outputLooper;
    private final abt decoderFactory;

    public abx(abw output, Looper outputLooper, abt decoderFactory) {
        super(C.TRACK_TYPE_TEXT);
        this.output = output;
        this.outputLooper = outputLooper;
        this.decoderFactory = decoderFactory;
    }

    @Override
    public int supportsFormat(qc format) {
        if (decoderFactory.supportsFormat(format)) {
            return RendererCapabilities.FORMAT_HANDLED;
        }
        return afc.c_3(format.e) ? RendererCapabilities.FORMAT_UNSUPPORTED_SUBTYPE
                : RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Nothing to render: the stand-in reads no samples.
    }

    @Override
    public boolean isEnded() {
        // Always false here; the library's text renderer returns true once its output stream has
        // ended.
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
