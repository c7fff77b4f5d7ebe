/*
 * Declares a subtitle sample that supplies its view for a context, takes text, and follows style
 * changes through the observer interface it extends.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.view.View;

/**
 * A sample of subtitles rendered by one of the subtitle backends, shown by
 * {@link SubtitlesPreviewView}.
 */
public interface SubtitlesPreview extends SubtitlesStyleObserver {
    View getView(Context context);

    void setText(String text);
}
