/*
 * Declares a factory with a single build method that returns a SubtitlesPreview.
 */
package com.branovex.android.subtitles;

/**
 * Builds the {@link SubtitlesPreview} of the subtitle backend in use.
 */
public interface SubtitlesPreviewBuilder {
    SubtitlesPreview build();
}
