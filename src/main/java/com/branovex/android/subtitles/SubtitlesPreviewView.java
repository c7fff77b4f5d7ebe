package com.branovex.android.subtitles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;

/**
 * This View shows you an actual subtitle preview of the current {@link SubtitlesStyle}-instance.
 *
 * To set a given style call {@link SubtitlesPreviewView#setSubtitlesStyle(SubtitlesStyle)}.
 *
 * It will use the subtitles style rendering of the selected backend.
 */
public class SubtitlesPreviewView extends FrameLayout {
    /**
     * Null when no preview builder is registered; every public method then does nothing.
     */
    private final SubtitlesPreview subtitlesPreview;

    public SubtitlesPreviewView(Context context) {
        this(context, null, 0);
    }

    public SubtitlesPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitlesPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fills the parent by default, which can replace layout params supplied from XML.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        if (PlayerSDK.SUBTITLE_PREVIEW_BUILDER != null) {
            this.subtitlesPreview = PlayerSDK.SUBTITLE_PREVIEW_BUILDER.build();
            View view = subtitlesPreview.getView(context);
            // Inserted at index 0 and centered, so the preview sits below any children added
            // later.
            addView(view, 0, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
            // Sets the placeholder text after the view is attached, so the preview has cues to
            // render before any style is applied.
            subtitlesPreview.setText("Captions will look like this");
        } else {
            this.subtitlesPreview = null;
        }
    }

    /**
     * Updates the style of the subtitles preview shown in this component.
     */
    public void setSubtitlesStyle(SubtitlesStyle style) {
        // Without a registered builder, style changes are dropped silently.
        if (subtitlesPreview != null) {
            subtitlesPreview.onStyleChange(style);
        }
    }

    public void setText(String text) {
        if (subtitlesPreview != null) {
            subtitlesPreview.setText(text);
        }
    }
}
