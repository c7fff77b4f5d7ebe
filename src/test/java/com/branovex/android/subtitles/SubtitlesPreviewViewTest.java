/*
 * Checks that SubtitlesPreviewView builds its content through the builder in the static
 * PlayerSDK.SUBTITLE_PREVIEW_BUILDER. With the ExoPlayer builder, its only child is a SubtitleView
 * that receives the preview's text and style. With no builder the preview stays empty. The
 * SubtitleView's private fields are read through Robolectric's ReflectionHelpers.
 */
package com.branovex.android.subtitles;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.ui.SubtitleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import mivevan.abm;
import mivevan.abn;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitlesPreviewViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The builder is a static field, so it is cleared after each test, so that a failing test
     * cannot leave it set for the others.
     */
    @After
    public void resetBuilder() {
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = null;
    }

    @Test
    public void thePreviewShowsTextAndStyleInTheRegisteredBackend() {
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new ExoSubtitlesPreviewBuilder();
        // The child exists right after construction, so the builder must be registered before the
        // preview is created.
        SubtitlesPreviewView preview = new SubtitlesPreviewView(context);
        SubtitleView view = (SubtitleView) preview.getChildAt(0);

        preview.setText("Hello");
        // The text reaches the SubtitleView's private "cues" list, and its first cue carries it.
        List<abn> cues = ReflectionHelpers.getField(view, "cues");
        assertEquals("Hello", cues.get(0).text);

        // create(context, false) starts without the system caption settings, so the yellow color
        // and outline edge set here are what reach the view's style.
        preview.setSubtitlesStyle(SubtitlesStyle.Builder.create(context, false)
                .foregroundColor(Color.YELLOW, true).edgeType(SubtitlesStyle.EDGE_TYPE_OUTLINE, true).get());
        abm style = ReflectionHelpers.getField(view, "style");
        assertEquals(Color.YELLOW, style.foregroundColor);
        assertEquals(SubtitlesStyle.EDGE_TYPE_OUTLINE, style.edgeType);

        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = null;
        SubtitlesPreviewView empty = new SubtitlesPreviewView(context);
        // With no builder the preview adds no child, and setText on it does not throw.
        empty.setText("ignored");
        assertEquals(0, empty.getChildCount());
    }
}
