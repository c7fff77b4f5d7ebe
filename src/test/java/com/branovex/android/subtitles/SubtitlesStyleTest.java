/*
 * Tests SubtitlesStyle and SubtitleFonts. A style built with create(context, true) starts from the
 * font scale and colors of the shadowed CaptioningManager, then applies the builder's own
 * settings. It must survive a Parcel round trip and a copy through Builder.create(style)
 * unchanged. create(context, false) ignores the system settings. SubtitleFonts maps family names
 * to typefaces, returns the same instance on repeated lookups and accepts custom registrations.
 */
package com.branovex.android.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.view.accessibility.CaptioningManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SubtitlesStyleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void styleStartsFromTheSystemCaptionSettingsAndSurvivesAParcel() {
        CaptioningManager manager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        // Robolectric's shadow sets the font scale and the user caption style that the builder
        // reads.
        Shadows.shadowOf(manager).setFontScale(1.5f);
        Shadows.shadowOf(manager).setUserStyle(Color.YELLOW, Color.BLACK, SubtitlesStyle.EDGE_TYPE_OUTLINE, Color.BLUE, Color.GREEN, null);

        // The system foreground is yellow, and the opacity of 0.5 gives 0.5 × 255 = 127.5; the
        // expected alpha of 127 shows the fraction is dropped.
        SubtitlesStyle style = SubtitlesStyle.Builder.create(context, true).foregroundOpacity(0.5f).bottomMargin(12).get();
        assertEquals(1.5f, style.fontScale, 0f);
        assertEquals(Color.argb(127, 255, 255, 0), style.foregroundColor);
        assertTrue(style.hasForegroundColor);

        Parcel parcel = Parcel.obtain();
        style.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading, otherwise createFromParcel would
        // start after the written data.
        parcel.setDataPosition(0);
        assertEquals(style, SubtitlesStyle.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // Both the parcelled style and the copied style must compare equal to the original.
        assertEquals(style, SubtitlesStyle.Builder.create(style).get());

        SubtitlesStyle plain = SubtitlesStyle.Builder.create(context, false).get();
        assertEquals(SubtitlesStyle.DEFAULT_FOREGROUND_COLOR, plain.foregroundColor);
        // Without system settings and without a foregroundColor call, the color is the default and
        // hasForegroundColor stays false.
        assertFalse(plain.hasForegroundColor);
    }

    @Test
    public void fontFamiliesResolveToTheShippedFonts() {
        // Four families, in mixed case, must each map to a non-default typeface, and a second
        // lookup must return the very same instance.
        for (String family : new String[]{"Cursive", "casual", "Small Capitals", "Monospace Serif"}) {
            Typeface font = SubtitleFonts.get(family, context);
            assertNotSame(family, Typeface.DEFAULT, font);
            assertSame(family, font, SubtitleFonts.get(family, context));
        }
        // "Proportional Serif" maps to the platform serif face, and an unknown name falls back to
        // Typeface.DEFAULT rather than null.
        assertSame(Typeface.SERIF, SubtitleFonts.get("Proportional Serif", context));
        assertSame(Typeface.DEFAULT, SubtitleFonts.get("NoSuchFamily", context));

        Typeface custom = Typeface.create("custom", Typeface.NORMAL);
        // A registered custom font is returned as the same instance for its name.
        SubtitleFonts.addCustomFont("My Font", custom);
        assertSame(custom, SubtitleFonts.get("My Font", context));
    }
}
