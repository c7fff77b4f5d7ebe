/*
 * Applies each subtitles style change to the one SubtitleView given at construction, converting
 * the style's six fields into an abm.
 */
package com.branovex.android.subtitles;

import com.google.android.exoplayer2.ui.SubtitleView;

import mivevan.abm;

public class ExoSubtitlesStyleObserver implements SubtitlesStyleObserver {

    private final SubtitleView view;

    public ExoSubtitlesStyleObserver(SubtitleView view) {
        this.view = view;
    }

    @Override
    public void onStyleChange(SubtitlesStyle style) {
      // A null style selects abm.a instead of reading the fields.
      abm androidCaptionStyle = style != null ? new abm(
                style.foregroundColor,
                style.backgroundColor,
                style.windowColor,
                style.edgeType,
                style.edgeColor,
                style.typeface
      ) : abm.a;
        view.setStyle(androidCaptionStyle);
    }
}
