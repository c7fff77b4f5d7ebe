package com.branovex.sdk.subtitles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.branovex.android.subtitles.SubtitlesStyle;

/**
 * Rendering engine for drawing the subtitles to the canvas.
 */
class TextRenderer {
  // Uniform for all text.
  static final int UNIFORM_OUTLINE_THICKNESS_PX = 1;

  // Uniform for all outlines, black and opaque.
  static final int UNIFORM_OUTLINE_COLOR = 0xFF000000;

  private final Canvas canvas;
  private final FontContext fontContext;
  private final String text;
  private final float x;
  private final float y;
  private final float videoToDeviceScaleX;
  private final SubtitlesStyle overrideStyle;

  TextRenderer(float x, float y, String text, FontContext fontContext, Canvas canvas,
    SubtitlesStyle overrideStyle, float videoToDeviceScaleX) {
    this.x = x;
    this.y = y;
    this.text = text;
    this.fontContext = fontContext;
    this.canvas = canvas;
    this.overrideStyle = overrideStyle;
    this.videoToDeviceScaleX = videoToDeviceScaleX;
  }

  void drawText() {
    if (text == null || text.isEmpty()) {
      return;
    }
    // The edge is drawn before the fill so the fill paints over its inner half and only the outer
    // part of the edge shows.
    drawTextFragmentEdge(fontContext.edgeType, fontContext.outlineColorARGB);

    canvas.drawText(text, x, y, fontContext.textPaint);
  }

  private void drawTextFragmentEdge(int edgeType, int edgeColor) {
    // A copy of the fill paint, so setting shadow or color here leaves fontContext.textPaint
    // unchanged for the final fill pass.
    TextPaint edgePaint = new TextPaint(fontContext.textPaint);
    switch (edgeType) {
      case SubtitleParserHelper.EDGE_TYPE_NONE:
        // no edge
        break;
      case SubtitleParserHelper.EDGE_TYPE_OUTLINE:
        // outline
        drawTextOutline(edgeColor, fontContext.outlineThicknessPx, fontContext.outlineBlurRadiusPx);
        break;
      case SubtitleParserHelper.EDGE_TYPE_DROP_SHADOW:
        // drop shadow
        edgePaint.setShadowLayer(5.0F, 3.0F, 3.0F, edgeColor);
        canvas.drawText(text, x, y, edgePaint);
        break;
      case SubtitleParserHelper.EDGE_TYPE_RAISED:
        // raised
        edgePaint.setColor(darkenColor(edgeColor, 3));
        canvas.drawText(text, x, y + 2.0f, edgePaint);
        edgePaint.setColor(darkenColor(edgeColor, 2));
        canvas.drawText(text, x, y + 1.0f, edgePaint);
        break;
      case SubtitleParserHelper.EDGE_TYPE_DEPRESSED:
        // depressed
        edgePaint.setColor(darkenColor(edgeColor, 3));
        canvas.drawText(text, x, y - 2.0f, edgePaint);
        break;
    }
  }


  private void drawTextOutline(int edgeColor, int edgeThickness, int outlineBlurRadiusPx) {
    // A zero color here is fully transparent black, so there is nothing visible to draw.
    if (edgeColor == 0 || edgeThickness == 0 || text == null || text.isEmpty()) {
      return;
    }
    // Improve affect of weight and scaling on real devices by rounding to multiplicities of video
    // scale. The affects weight and scaling are applied in pixel coordinates which are related to
    // the video resolution, which is separate from the device resolution. Further, the scale
    // (here) assumed to be equal in the width and height directions.
    float outlineThicknessPx = edgeThickness;
    // A scale of zero would divide by zero, so the unrounded thickness is kept then.
    if (videoToDeviceScaleX != 0) {
      // Rounds up to the next whole device pixel, expressed back in video pixels. Example:
      // thickness 1 at scale 1.5 gives ceil(1.5) / 1.5 = 1.33.
      outlineThicknessPx = (float) (Math.ceil(edgeThickness * videoToDeviceScaleX) / videoToDeviceScaleX);
    }

    // A stroke is centred on the glyph outline and the fill covers its inner half, so doubling the
    // width keeps the visible outline at outlineThicknessPx.
    float outlineThickness = outlineThicknessPx * 2F;
    TextPaint strokePaint = new TextPaint(fontContext.textPaint);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(outlineThickness);
    strokePaint.setColor(edgeColor);
    canvas.drawText(text, x, y, strokePaint);
  }

  /**
   * Subtracts 16 per step from each of red, green and blue, clamping at 0, and keeps alpha.
   * Example: step 3 turns 0xFF808080 into 0xFF505050.
   */
  static int darkenColor(int color, int step) {
    int a = Color.alpha(color);
    int r = Math.max(0, Color.red(color) - (16 * step));
    int g = Math.max(0, Color.green(color) - (16 * step));
    int b = Math.max(0, Color.blue(color) - (16 * step));
    return Color.argb(a, r, g, b);
  }
}
