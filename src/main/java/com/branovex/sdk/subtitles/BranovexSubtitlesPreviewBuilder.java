/*
 * Builds a new BranovexSubtitlesPreview on each build call, so every caller gets its own preview
 * instance.
 */
package com.branovex.sdk.subtitles;

import com.branovex.android.subtitles.SubtitlesPreview;
import com.branovex.android.subtitles.SubtitlesPreviewBuilder;

/**
 * Builds previews rendered by the native subtitles plugin.
 */
class BranovexSubtitlesPreviewBuilder implements SubtitlesPreviewBuilder {
    @Override
    public SubtitlesPreview build() {
        return new BranovexSubtitlesPreview();
    }
}
