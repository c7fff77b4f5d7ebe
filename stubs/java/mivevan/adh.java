// Stand-in for the media engine's DefaultTrackSelector (obfuscated name adh): its viewport size helper.
package mivevan;

import android.graphics.Point;

public final class adh {
    private adh() {
    }

    /** getMaxVideoSizeInViewport: the largest size of the video's aspect ratio that fits the viewport. */
    public static Point a(boolean orientationMayChange, int viewportWidth, int viewportHeight, int videoWidth,
                          int videoHeight) {
        if (orientationMayChange && ((videoWidth > videoHeight) != (viewportWidth > viewportHeight))) {
            int tempViewportWidth = viewportWidth;
            viewportWidth = viewportHeight;
            viewportHeight = tempViewportWidth;
        }
        if (videoWidth * viewportHeight >= videoHeight * viewportWidth) {
            return new Point(viewportWidth, ceilDivide(viewportWidth * videoHeight, videoWidth));
        } else {
            return new Point(ceilDivide(viewportHeight * videoWidth, videoHeight), viewportHeight);
        }
    }

    private static int ceilDivide(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }
}
