/*
 * Declares the drawing calls the native subtitle renderer makes while painting cues: clipping,
 * lines, rectangles, text fragments, erasing, size queries for canvas and video, and save,
 * restore, scale and translate. Because the methods are looked up by name, renaming one or
 * changing its parameters breaks that lookup.
 */
package com.branovex.sdk.subtitles;

/**
 * Drawing surface the native subtitles renderer paints the cues on (called back by name from
 * {@link SubtitleParserHelper#render}). Coordinates are canvas pixels.
 */
interface RendererContext {
    void clipRect(int x1, int y1, int x2, int y2);

    void drawLine(int x1, int y1, int x2, int y2, int color, float alpha);

    void drawRect(int x1, int y1, int x2, int y2, int color, float alpha, boolean fill);

    void drawTextFragment(float x, float y, String text, FontContext fontContext);

    void eraseRect(int x1, int y1, int x2, int y2);

    int getCanvasHeight();

    int getCanvasWidth();

    int getVideoHeight();

    int getVideoWidth();

    void restore();

    void save();

    void scale(float x, float y);

    void translate(int x, int y);
}
