/*
 * Draws subtitles produced by a SubtitleParserHelper onto an Android View. The helper sits in an
 * atomic reference; update asks it to advance its render model and requests a redraw only when it
 * reports a change. onDraw clears an offscreen ARGB bitmap, points the render context and image
 * pool at that bitmap's canvas, lets the helper render into it, then copies the bitmap onto the
 * view. Style changes are stored on the render context and pushed into the helper, so a helper
 * installed later gets the same style. The parse methods build a standalone helper on the main
 * looper for content supplied directly.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.branovex.android.subtitles.SubtitlesStyle;

import java.util.concurrent.atomic.AtomicReference;

public class SubtitlesView extends View {

    private static final String TAG = "SubtitlesView";

    /**
     * One render context is kept for the view's lifetime; it carries the override style and video
     * size between frames.
     */
    private SubtitlesRenderContext subtitlesRenderContext;
    /**
     * Wraps subtitlesBitmap and is replaced whenever the bitmap is rebuilt.
     */
    private Canvas subtitlesCanvas;
    private Bitmap subtitlesBitmap;
    /**
     * onDraw calls helper.render only while a pool is set, so a null pool suppresses subtitle
     * drawing.
     */
    private ImagePool imagePool = null;
    /**
     * Written by setJNIHelper and read by onDraw, update, onSizeChanged, onStyleChange and
     * setDebugRendering; each reader takes one snapshot into a local so a concurrent swap cannot
     * change it mid-method.
     */
    private AtomicReference<SubtitleParserHelper> jniHelper = new AtomicReference<>();

    public SubtitlesView(Context context) {
        super(context);
        init(context);
    }

    public SubtitlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubtitlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SubtitlesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor runs this. setWillNotDraw(false) makes the view call onDraw, and the
     * transparent background lets the video show through.
     */
    private void init(Context ctx) {
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setWillNotDraw(false);

        subtitlesRenderContext = new SubtitlesRenderContext(ctx);
        setImagePool(new ImagePool());
    }

    /**
     * The bitmap is rebuilt when it is recycled or its size changes; with a zero or negative size the old
     * bitmap is recycled but the field keeps pointing at it, which onDraw tests via isRecycled.
     */
    private void updateSubtitlesBitmap(int width, int height) {
        // A size change rebuilds the bitmap, e.g. rotating from 1920x1080 to 1080x1920.
        if (subtitlesBitmap == null || subtitlesBitmap.isRecycled() || subtitlesBitmap.getWidth() != width || subtitlesBitmap.getHeight() != height) {
            if (subtitlesBitmap != null)
                subtitlesBitmap.recycle();

            if (width > 0 && height > 0) {
                // ARGB_8888 keeps per-pixel alpha, so cleared pixels stay see-through when the
                // bitmap is drawn.
                subtitlesBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                subtitlesCanvas = new Canvas(subtitlesBitmap);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        SubtitleParserHelper helper = jniHelper.get();

        if (helper != null) {
            canvas.save();
            // Shifts right by the left padding and up by the sum of top and bottom padding, e.g.
            // paddings 10 and 20 move the output up 30 pixels.
            canvas.translate(getPaddingLeft(), -(getPaddingTop() + getPaddingBottom()));

            // Only a missing or recycled bitmap is rebuilt here; size changes are handled in
            // onSizeChanged and setJNIHelper.
            if (subtitlesBitmap == null || subtitlesBitmap.isRecycled()) {
                updateSubtitlesBitmap(getWidth(), getHeight());
            }

            // The bitmap is cleared to transparent every frame so cues from the previous frame do
            // not remain.
            subtitlesCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Both the render context and the image pool must target the offscreen canvas before
            // the helper renders.
            subtitlesRenderContext.setCanvas(subtitlesCanvas);
            if (imagePool != null) {
                imagePool.setCanvas(subtitlesCanvas);
                helper.render(subtitlesRenderContext, imagePool);
            }

            if (subtitlesBitmap != null && !subtitlesBitmap.isRecycled() ) {
                canvas.drawBitmap(subtitlesBitmap, 0, 0, null);
            }

            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is resized only while a helper is attached; otherwise setJNIHelper sizes it
        // when one arrives.
        SubtitleParserHelper helper = jniHelper.get();

        if (helper != null) {
            updateSubtitlesBitmap(w, h);
        }
    }

    public void onStyleChange(SubtitlesStyle subtitlesStyle){
        // Stored first so the style survives when no helper is attached and is reapplied by
        // setJNIHelper.
        subtitlesRenderContext.onStyleChange(subtitlesStyle);

        SubtitleParserHelper helper = jniHelper.get();
        if(helper != null) {
            if (subtitlesStyle != null) {
                // if the user changed the font scale or the font size explicitly, enable auto render flow
                boolean enableAutoFlowRender = (subtitlesStyle.fontScale != SubtitlesStyle.DEFAULT_FONT_SCALE || subtitlesStyle.hasFontSize);
                helper.enableRenderAutoFlowText(enableAutoFlowRender);

                helper.enableRenderDrawOnCanvasArea(subtitlesStyle.drawBeyondVideoArea);
                helper.setRenderFontScale(subtitlesStyle.fontScale);
                helper.setRenderFontSize(subtitlesStyle.fontSize, subtitlesStyle.hasFontSize);
                helper.setRenderBottomMargin(subtitlesStyle.bottomMargin);
                helper.setRenderTopMargin(subtitlesStyle.topMargin);
                helper.setRenderLeftMargin(subtitlesStyle.leftMargin);
                helper.setRenderRightMargin(subtitlesStyle.rightMargin);
                helper.setRenderForegroundColor(subtitlesStyle.foregroundColor, subtitlesStyle.hasForegroundColor);
                helper.setRenderBackgroundColor(subtitlesStyle.backgroundColor, subtitlesStyle.hasBackgroundColor);
                helper.setRenderEdgeColor(subtitlesStyle.edgeColor, subtitlesStyle.hasEdgeColor);
                helper.setRenderEdgeThickness(subtitlesStyle.edgeThickness, subtitlesStyle.hasEdgeThickness);
                helper.setRenderEdgeBlurRadius(subtitlesStyle.edgeBlurRadius, subtitlesStyle.hasEdgeBlurRadius);
                helper.setRenderWindowColor(subtitlesStyle.windowColor, subtitlesStyle.hasWindowColor);
                helper.setRenderRegionColor(subtitlesStyle.regionColor, subtitlesStyle.hasRegionColor);
                helper.setRenderEdgeType(subtitlesStyle.edgeType);
                helper.setImageScalingMode(subtitlesStyle.imageScalingMode);
            } else {
                // if nothing set fall back to defaults for everything
                helper.enableRenderAutoFlowText(false);
                helper.enableRenderDrawOnCanvasArea(SubtitlesStyle.DEFAULT_DRAW_BEYOND_VIDEO_AREA);
                helper.setRenderFontScale(SubtitlesStyle.DEFAULT_FONT_SCALE);
                helper.setRenderFontSize(0, false);
                helper.setRenderBottomMargin(SubtitlesStyle.DEFAULT_BOTTOM_MARGIN);
                helper.setRenderTopMargin(SubtitlesStyle.DEFAULT_TOP_MARGIN);
                helper.setRenderLeftMargin(SubtitlesStyle.DEFAULT_LEFT_MARGIN);
                helper.setRenderRightMargin(SubtitlesStyle.DEFAULT_RIGHT_MARGIN);
                helper.setRenderForegroundColor(SubtitlesStyle.DEFAULT_FOREGROUND_COLOR, false);
                helper.setRenderBackgroundColor(SubtitlesStyle.DEFAULT_BACKGROUND_COLOR, false);
                helper.setRenderEdgeColor(SubtitlesStyle.DEFAULT_EDGE_COLOR, false);
                helper.setRenderEdgeThickness(SubtitlesStyle.DEFAULT_EDGE_THICKNESS, false);
                helper.setRenderEdgeBlurRadius(SubtitlesStyle.DEFAULT_EDGE_BLUR_RADIUS, false);
                helper.setRenderWindowColor(SubtitlesStyle.DEFAULT_WINDOW_COLOR, false);
                helper.setRenderRegionColor(SubtitlesStyle.DEFAULT_REGION_COLOR, false);
                helper.setRenderEdgeType(SubtitlesStyle.DEFAULT_EDGE_TYPE);
                helper.setImageScalingMode(0);
            }
        }
    }

    /**
     * Parses a subtitle from a String format.
     * @param mimeType The format's mime type that defines how the content will be parsed.
     * @param content A String version of the content.
     * @param language The subtitle language.
     * @param timeOffsetUs A time offset.
     */
    public void parse(String mimeType, String content, String language, long timeOffsetUs) {

        SubtitleParserHelper helper = new SubtitleParserHelper(Looper.getMainLooper(), null);
        // TTML and WebVTT are matched by exact MIME string; any other type, e.g. "text/plain", is
        // parsed as SRT.
        helper.setType("application/ttml+xml".equals(mimeType) ? SubtitleParserHelper.TYPE_TTML : "text/vtt".equals(mimeType) ? SubtitleParserHelper.TYPE_WEBVTT : SubtitleParserHelper.TYPE_SRT);
        helper.parseString(content, language, timeOffsetUs);
        setJNIHelper(helper);
    }

    /**
     * Parses a subtitle from a byte[]
     * @param mimeType The format's mime type that defines how the content will be parsed.
     * @param content The raw bytes of the content.
     * @param language The subtitle language.
     * @param timeOffsetUs A time offset.
     */

    public void parse(String mimeType, byte[] content, String language, long timeOffsetUs) {
        SubtitleParserHelper helper =  new SubtitleParserHelper(Looper.getMainLooper(), null);
        // Only CEA-608 bytes are parsed; for any other MIME type nothing is parsed, yet the helper
        // is still installed.
        if ("application/cea-608".equals(mimeType)) {
            helper.setType(SubtitleParserHelper.TYPE_CEA608);
            helper.parseByteArray(content, timeOffsetUs);
        }
        setJNIHelper(helper);
    }

    public void setDebugRendering(boolean enabled) {
        SubtitleParserHelper helper = jniHelper.get();
        if (helper != null) {
            helper.enableDebugRendering(enabled);
            // invalidate, unlike postInvalidate, must be called on the UI thread.
            this.invalidate();
        }
    }

    public void setImagePool(ImagePool imagePool) {
        this.imagePool = imagePool;
    }

    public void setJNIHelper(SubtitleParserHelper helper) {
        // The bitmap is sized first, then the helper stored, then the stored style pushed into it;
        // passing null detaches the helper so onDraw and update stop rendering.
        updateSubtitlesBitmap(getWidth(), getHeight());
        jniHelper.set(helper);
        onStyleChange(subtitlesRenderContext.overrideStyle);
    }

    public void setMeasuredVideoDimensions(int width, int height) {
        // The render context uses this width to scale text to the canvas.
        subtitlesRenderContext.setMeasuredVideoDimensions(width, height);
    }

    public void update(long currentPositionUs) {
        SubtitleParserHelper helper = jniHelper.get();
        if (helper != null) {
            boolean timeChanged = helper.updateRenderModel(currentPositionUs);
            if (timeChanged) {
                // postInvalidate lets update be called from the renderer's thread rather than the
                // UI thread.
                postInvalidate();
            }
        }
    }
}
