// Stand-in for the media engine's CaptionStyleCompat (obfuscated name abm): keeps the style it is given.
package mivevan;

import android.graphics.Color;
import android.graphics.Typeface;

public final class abm {
    public static final int EDGE_TYPE_NONE = 0;

    /** DEFAULT: white text on black, no window, no edge. */
    public static final abm a = new abm(Color.WHITE, Color.BLACK, Color.TRANSPARENT, EDGE_TYPE_NONE, Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public abm(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
               Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
