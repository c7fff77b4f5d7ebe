/*
 * Declares the single callback that receives each new SubtitlesStyle.
 */
package com.branovex.android.subtitles;

/**
 * Gets told of every change of the subtitles style.
 */
public interface SubtitlesStyleObserver {
    void onStyleChange(SubtitlesStyle style);
}
