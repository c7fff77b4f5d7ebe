/*
 * Renders a live preview of one subtitle cue inside a SubtitlesView: the current text is wrapped
 * in a one-second WebVTT document, parsed and handed to the view, which is rebuilt whenever the
 * text changes or the view is resized. The view is created on the first getView call, so setText
 * before then only stores the text.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.branovex.android.subtitles.SubtitlesPreview;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;

class BranovexSubtitlesPreview implements SubtitlesPreview {
    private static final String TAG = "SubtitlesPreview";
    private SubtitlesView view;
    private String text;

    private void updateModel() {
        if (view == null) {
            return;
        }
        try {
            SubtitleParserHelper helper = new SubtitleParserHelper(Looper.getMainLooper(), null);
            // WebVTT
            helper.setType(SubtitleParserHelper.TYPE_WEBVTT);
            // Builds a single cue from 0 to 1 second and then renders time 0 so the cue is
            // showing; a null text is concatenated as the word "null".
            helper.parseString("WEBVTT\n\n1\n00:00:00.000 --> 00:00:1.000\n" + text + "\n", "", 0);
            view.setJNIHelper(helper);
            view.update(0);
        } catch (Exception e) {
            Log.e(TAG, "Error while parsing subtitle:" + e.getMessage(), e);
        }
    }

    @Override public View getView(Context context) {
        if (view == null) {
            view = new SubtitlesView(context) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    // Feeds the new view size in as the video size so the cue is laid out against
                    // the preview area before it is re-parsed.
                    setMeasuredVideoDimensions(w, h);
                    BranovexSubtitlesPreview.this.updateModel();
                    BranovexSubtitlesPreview.this.view.invalidate();
                }
            };
            view.setImagePool(new ImagePool());
        }
        return view;
    }

    @Override public void onStyleChange(SubtitlesStyle style) {
        if (view != null) {
            view.onStyleChange(style);
            view.invalidate();
        }
    }

    @Override public void setText(String text) {
        this.text = text;
        if (view != null) {
            updateModel();
            view.invalidate();
        }
    }
}
