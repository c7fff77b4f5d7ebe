/*
 * Reports what the subtitle renderer accepts: track type 3, formats whose field e equals one of
 * five text MIME strings, and no adaptation between different MIME types.
 */
package com.branovex.sdk.subtitles;

import mivevan.qc;
import mivevan.qp;

/**
 * Stateless, so one shared instance serves the renderer.
 */
final class SubtitlesRendererCapabilities implements qp {
    @Override
    public int getTrackType() {
        // text track
        return 3;
    }

    @Override
    public int supportsFormat(qc format) {
        // 4: format handled, 0: unsupported type
        return ("text/plain".equals(format.e) ||
                "application/ttml+xml".equals(format.e) ||
                "application/cea-608".equals(format.e) ||
                "application/x-mp4-vtt".equals(format.e) ||
                "text/vtt".equals(format.e)) ? 4 : 0;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() {
        return 0;
    }
}
