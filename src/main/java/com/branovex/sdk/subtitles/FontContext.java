/*
 * Holds one resolved font setup for subtitle drawing: the constructor turns colour, family, size,
 * decoration and bold/italic/oblique flags into a left-aligned anti-aliased TextPaint, and keeps
 * the outline and edge settings alongside it for the drawing code. The typeface comes from the
 * render context's override style when that carries one, otherwise from the named family. The
 * ascent, descent and width helpers all read that one paint.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.branovex.android.subtitles.SubtitleFonts;

class FontContext {
    private static final String TAG = "FontContext";
    private final SubtitlesRenderContext renderContext;
    final TextPaint textPaint;
    final int outlineThicknessPx;
    final int outlineBlurRadiusPx;
    final int outlineColorARGB;
    final int edgeType;

    @SuppressWarnings("WeakerAccess")
    public FontContext(SubtitlesRenderContext renderContext, int fontColorARGB, String fontFamily, float textSizePx, boolean underlineText, boolean strikeThruText, boolean shadowText, boolean fontBold,
            boolean fontItalics, boolean fontOblique, int outlineThicknessPx, int outlineBlurRadiusPx, int outlineColorARGB, int edgeType) {
        this.renderContext = renderContext;
        this.outlineThicknessPx = outlineThicknessPx;
        this.outlineBlurRadiusPx = outlineBlurRadiusPx;
        this.outlineColorARGB = outlineColorARGB;
        this.edgeType = edgeType;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setUnderlineText(underlineText);
        textPaint.setStrikeThruText(strikeThruText);
        textPaint.setTypeface(getTypeFace(fontFamily, fontBold, fontItalics, fontOblique));
        textPaint.setTextSize(textSizePx);
        textPaint.setColor(fontColorARGB);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Bold and italic add up, so bold plus italic gives Typeface.BOLD_ITALIC (1 + 2 = 3); oblique
     * has no style of its own and maps to italic.
     */
    private static int getFontStyle(boolean fontBold, boolean fontItalics, boolean fontOblique) {
        int fsMode = Typeface.NORMAL;
        if (fontBold) {
            fsMode += Typeface.BOLD;
        }
        if (fontItalics || fontOblique) {
            fsMode += Typeface.ITALIC;
        }
        return fsMode;
    }

    private Typeface getTypeFace(String fontFamily, boolean fontBold, boolean fontItalics, boolean fontOblique) {
        final Typeface base;
        // An override typeface replaces the family, but the bold or italic variant is still
        // applied on top of it.
        if (renderContext.overrideStyle != null && renderContext.overrideStyle.hasTypeface) {
            base = renderContext.overrideStyle.typeface;
        } else {
            base = SubtitleFonts.get(fontFamily, renderContext.context);
        }
        return SubtitleFonts.getVariant(base, getFontStyle(fontBold, fontItalics, fontOblique));
    }

    float ascent() {
        // Paint.ascent is negative because it lies above the baseline, so negating it gives a
        // positive height.
        return -textPaint.ascent();
    }

    float descent() {
        return textPaint.descent();
    }

    float measureTextWidth(final String text) {
        // Null and empty strings measure as 0 without reaching the TextPaint.
        if (text != null && !text.isEmpty()) {
            return textPaint.measureText(text);
        }
        return 0;
    }
}
