/*
 * Implements the drawing context that subtitle rendering draws through, forwarding lines,
 * rectangles, clipping, erasing, canvas transforms and text fragments to an Android Canvas
 * supplied by setCanvas. Each drawing or transform call returns without effect while no canvas is
 * set, and the size getters then report 0. The two Paint objects are reused across calls, so each
 * call overwrites their color, alpha and, for rectangles, style. The override style and the
 * measured video size are stored here and read only when a text fragment is drawn, where they are
 * handed to a new TextRenderer.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.branovex.android.subtitles.SubtitlesStyle;

class SubtitlesRenderContext implements RendererContext {

    final Context context;

    /**
     * Written by onStyleChange and may be null; it is passed unchanged to every TextRenderer, and
     * SubtitlesView reads it back to reapply the style when a new helper is installed.
     */
    SubtitlesStyle overrideStyle;

    /**
     * Stroke-only paint shared by all drawLine calls, so its color and alpha are reset on every
     * call.
     */
    private final Paint linePaint;
    private final Paint rectPaint;
    private Canvas subtitlesCanvas;
    /**
     * Zero means the video size is not yet known; drawTextFragment then uses a scale of 1.
     */
    private int videoWidth = 0, videoHeight = 0;


    SubtitlesRenderContext(Context context) {
        this.context = context;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        rectPaint = new Paint();
    }

    /**
     * Performs the same steps as drawRect: the color is set first and setAlpha then replaces that
     * color's alpha byte.
     */
    private void drawRectImpl(int x1, int y1, int x2, int y2, int color, float alpha, boolean fill) {
        if (subtitlesCanvas == null)
            return;

        // A color of 0 or a non-positive alpha draws nothing, so no paint state is changed for
        // invisible shapes.
        if (color == 0 || alpha <= 0.0f)
            return;

        rectPaint.setColor(color);
        rectPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        // Alpha runs from 0 to 1 and maps onto 0..255, e.g. 0.5 becomes Math.round(127.5) = 128.
        rectPaint.setAlpha(Math.round(alpha * 255));
        subtitlesCanvas.drawRect(x1, y1, x2, y2, rectPaint);
    }

    @Override
    public void clipRect(int x1, int y1, int x2, int y2) {
        if (subtitlesCanvas == null)
            return;

        subtitlesCanvas.clipRect(x1, y1, x2, y2);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int color, float alpha) {
        if (subtitlesCanvas == null)
            return;

        // Invisible lines are skipped before the shared paint is touched.
        if (color == 0 || alpha <= 0.0f)
            return;

        linePaint.setColor(color);
        linePaint.setAlpha(Math.round(alpha * 255));
        subtitlesCanvas.drawLine(x1, y1, x2, y2, linePaint);
    }

    @Override
    public void drawRect(int x1, int y1, int x2, int y2, int color, float alpha, boolean fill) {
        if (subtitlesCanvas == null)
            return;

        if (color == 0 || alpha <= 0.0f)
            return;

        rectPaint.setColor(color);
        rectPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        rectPaint.setAlpha(Math.round(alpha * 255));
        subtitlesCanvas.drawRect(x1, y1, x2, y2, rectPaint);
    }

    @Override
    public void drawTextFragment(float x, float y, String text, FontContext fontContext) {
        if (subtitlesCanvas == null)
            return;

        // Text is scaled by canvas width over video width, e.g. a 1920-wide canvas over a
        // 1280-wide video gives 1.5.
        float videoFrameScale = videoWidth == 0 ? 1.0f : (float)getCanvasWidth()/(float)videoWidth;
        // A new TextRenderer is built for each fragment and uses the current canvas, override
        // style and scale.
        TextRenderer textRenderer = new TextRenderer(x, y, text, fontContext, subtitlesCanvas, overrideStyle, videoFrameScale);
        textRenderer.drawText();
    }

    @Override
    public void eraseRect(int x1, int y1, int x2, int y2) {
        if (subtitlesCanvas == null)
            return;

        // Rect takes left, top, right and bottom; e.g. (10,10,50,50) clears 10..50 on each axis.
        Rect rect = new Rect(x1, y1, x2, y2);

        // The save/restore pair keeps the clip local to this erase, so later drawing is not
        // confined to the erased rectangle.
        subtitlesCanvas.save();
        subtitlesCanvas.clipRect(rect);
        // CLEAR mode ignores the color and sets every pixel inside the clip to fully transparent.
        subtitlesCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        subtitlesCanvas.restore();
    }

    @Override
    public int getCanvasHeight() {
        return subtitlesCanvas != null ? subtitlesCanvas.getHeight() : 0;
    }

    @Override
    public int getCanvasWidth() {
        return subtitlesCanvas != null ? subtitlesCanvas.getWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    void onStyleChange(SubtitlesStyle subtitlesStyle) {
        this.overrideStyle = subtitlesStyle;
    }

    /**
     * Pops the state pushed by save; callers must keep save and restore balanced on the same
     * canvas.
     */
    @Override
    public void restore() {
        if (subtitlesCanvas == null)
            return;

        subtitlesCanvas.restore();
    }

    @Override
    public void save() {
        if (subtitlesCanvas == null)
            return;

        subtitlesCanvas.save();
    }

    @Override
    public void scale(float x, float y) {
        if (subtitlesCanvas == null)
            return;

        subtitlesCanvas.scale(x, y);
    }

    /**
     * SubtitlesView points this at its offscreen bitmap canvas before every render pass.
     */
    void setCanvas(Canvas canvas) {
        this.subtitlesCanvas = canvas;
    }

    /**
     * Fed from the video view's layout size through SubtitlesView.setMeasuredVideoDimensions.
     */
    void setMeasuredVideoDimensions(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public void translate(int x, int y) {
        if (subtitlesCanvas == null)
            return;

        subtitlesCanvas.translate(x, y);
    }
}
