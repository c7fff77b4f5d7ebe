// Stand-in for the media engine's SubtitleView: a View that draws nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

import mivevan.abm;
import mivevan.abn;

/** A View that keeps the cues and style it is given; it draws nothing. */
public class SubtitleView extends View {
    private List<abn> cues = Collections.emptyList();
    private abm style = abm.a;

    /**
     * Only this constructor is here, so unlike ExoPlayer's SubtitleView it cannot be inflated from
     * layout XML.
     */
    public SubtitleView(Context context) {
        super(context);
    }

    public void setCues(List<abn> cues) {
        this.cues = cues == null ? Collections.emptyList() : cues;
        invalidate();
    }

    public void setStyle(abm style) {
        this.style = style;
        invalidate();
    }
}
