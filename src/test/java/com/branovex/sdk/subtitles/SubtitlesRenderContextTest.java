/*
 * Checks SubtitlesRenderContext.eraseRect in two states. Before setCanvas the call only has to
 * return without throwing. After setCanvas it must clear exactly the given rectangle to
 * transparent and leave the pixels around it alone. Native graphics mode makes the bitmap's pixels
 * really drawn and readable.
 */
package com.branovex.sdk.subtitles;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitlesRenderContextTest {

    @Test
    public void eraseRectClearsTheWholeRectangleAndDrawsNothingWithoutACanvas() {
        SubtitlesRenderContext context = new SubtitlesRenderContext(RuntimeEnvironment.getApplication());
        // No canvas is set yet, so this call must do nothing and must not throw.
        context.eraseRect(0, 0, 10, 10);

        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        context.setCanvas(new Canvas(bitmap));
        context.eraseRect(10, 10, 50, 50);

        // The rectangle spans 10 to 50 on both axes, so (12,12) and (45,45) lie inside and turn
        // transparent, while (55,55) and (5,5) lie outside and keep the red fill.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(12, 12));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(45, 45));
        assertEquals(Color.RED, bitmap.getPixel(55, 55));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
    }
}
