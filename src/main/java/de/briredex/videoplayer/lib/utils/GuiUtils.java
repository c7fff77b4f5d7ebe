/*
 * Converts dp values to pixels, tints drawables, and turns a single icon-font glyph into a
 * BitmapDrawable. getDrawableImage builds a TextView with the icon typeface and attaches it to a
 * layout for a moment. It renders that view through getDrawableFromView, then detaches it.
 */
package de.briredex.videoplayer.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.briredex.videoplayer.lib.R;

import mivevan.gl;

public class GuiUtils {

    /**
     * Scales by the display density. For example, 8 dp on a density of 2.0 gives 16 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Sets a MULTIPLY color filter on the given drawable itself and returns the same instance, so
     * every user of that drawable sees the tint.
     */
    public static Drawable getCallOutDrawable(Context context, Drawable drawable, int backgroundColor) {
        drawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Measures the view, lays it out at its measured size from the origin, and draws it into a new
     * ARGB_8888 bitmap. Layout must come before draw or the view renders with no size. A measured
     * width or height of zero makes createBitmap throw IllegalArgumentException.
     */
    private static Drawable getDrawableFromView(Context context, View view) {
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);


        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * icon is the glyph text to draw in the icon font, and textSize is in scaled pixels, the
     * default unit of TextView.setTextSize(float). Removing padding and minimum sizes makes the
     * bitmap wrap the glyph tightly.
     */
    public static Drawable getDrawableImage(Context context, RelativeLayout relativeLayout, int callOutTextColor, String icon, float textSize) {
        Drawable drawable;
        TextView callIcon = new TextView(context);
        callIcon.setMinWidth(0);
        callIcon.setMinHeight(0);
        callIcon.setPadding(0, 0, 0, 0);
        setCustomFont(context, callIcon);
        callIcon.setTextColor(callOutTextColor);
        callIcon.setTextSize(textSize);
        callIcon.setText(icon);
        // Keeps the temporary view from showing on screen while it is in the layout.
        callIcon.setVisibility(View.INVISIBLE);
        // the view is attached temporarily so it can be rendered into a bitmap
        relativeLayout.addView(callIcon);
        drawable = getDrawableFromView(context, callIcon);
        relativeLayout.removeView(callIcon);
        return drawable;
    }

    /**
     * Applies the typeface returned by gl.a for the icomoon font resource, but only when the view
     * is a TextView. Any other view is left unchanged.
     */
    public static void setCustomFont(Context context, View textView) {
        Typeface font = gl.a(context, R.font.icomoon);
        if (textView instanceof TextView)
            ((TextView) textView).setTypeface(font);
    }
}
