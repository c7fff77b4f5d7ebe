/*
 * Supplies a new ExoSubtitlesPreview on every build call.
 */
package com.branovex.android.subtitles;

/**
 * Builds previews rendered by the engine's own subtitle view.
 */
public class ExoSubtitlesPreviewBuilder implements SubtitlesPreviewBuilder {
    @Override
    public SubtitlesPreview build() {
        return new ExoSubtitlesPreview();
    }
}
