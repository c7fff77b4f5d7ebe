/*
 * Shows a fixed caption line in an ExoPlayer SubtitleView as a style preview. The view is created
 * on the first getView call, and later style changes restyle it. Text set before the view exists
 * is kept and applied when the view is created.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.ui.SubtitleView;

import mivevan.abm;
import mivevan.abn;

import java.util.Collections;

class ExoSubtitlesPreview implements SubtitlesPreview {
    private String text;
    private SubtitleView view;

    public ExoSubtitlesPreview() {
        setText("Captions will look like this");
    }

    @Override
    public View getView(Context contex) {
        // The view is built only once, so later calls return the same instance with the cues it
        // already shows.
        if (view == null) {
            view = new SubtitleView(contex);
            view.setCues(Collections.singletonList(new abn(text)));
        }
        return view;
    }

    @Override
    public void onStyleChange(SubtitlesStyle style) {

        abm androidCaptionStyle = new abm(
                style.foregroundColor,
                style.backgroundColor,
                style.windowColor,
                style.edgeType,
                style.edgeColor,
                style.typeface
        );
        view.setStyle(androidCaptionStyle);
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // Before getView runs, the view is still null, so the text is only stored here.
        if (view != null) {
            view.setCues(Collections.singletonList(new abn(this.text)));
        }
    }
}
