/*
 * Shows that once the SDK's preview builder is a BranovexSubtitlesPreviewBuilder, constructing a
 * SubtitlesPreviewView reaches the native subtitles library. That library isn't loaded under
 * Robolectric, so construction must end in an UnsatisfiedLinkError that names nativeInit.
 */
package com.branovex.sdk.subtitles;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branovex.android.PlayerSDK;
import com.branovex.android.subtitles.SubtitlesPreviewView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BranovexSubtitlesPreviewTest {

    /**
     * SUBTITLE_PREVIEW_BUILDER is static and outlives this test, so it is cleared afterwards to
     * keep the builder from reaching other tests.
     */
    @After
    public void resetBuilder() {
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = null;
    }

    @Test
    public void theNativePreviewEndsAtTheMissingSubtitlesLibrary() {
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new BranovexSubtitlesPreviewBuilder();
        try {
            new SubtitlesPreviewView(RuntimeEnvironment.getApplication());
            // Reaching this line means the constructor returned without calling into native code.
            fail("the preview text is parsed by the native subtitlesplugin library");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nativeInit"));
        }
    }
}
