package com.branovex.android.subtitles;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.accessibility.CaptioningManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A container for captioning style information.
 */
public class SubtitlesStyle implements Parcelable {
    // Constants.
    static {
        // This block assigns static fields that are declared further down, which Java allows for
        // plain assignment. Static initializers run in textual order, so these values are set
        // before the initialized declarations below run, and nothing here may read a field that is
        // only given its value later in the file.
        DEFAULT_REGION_COLOR = Color.TRANSPARENT;
        DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;
        DEFAULT_WINDOW_COLOR = Color.TRANSPARENT;
        DEFAULT_EDGE_COLOR = Color.TRANSPARENT;
        DEFAULT_BOTTOM_MARGIN = 0;
        DEFAULT_TOP_MARGIN = 0;
        DEFAULT_LEFT_MARGIN = 0;
        DEFAULT_RIGHT_MARGIN = 0;
        DEFAULT_EDGE_BLUR_RADIUS = 0;
        // EDGE_TYPE_NONE is a compile-time constant, so it already has its value here even though
        // it is declared after this block.
        DEFAULT_EDGE_TYPE = SubtitlesStyle.EDGE_TYPE_NONE;
        DEFAULT_DRAW_BEYOND_VIDEO_AREA = false;
    }

    /**
     * Default color for the foreground
     */
    public static int DEFAULT_FOREGROUND_COLOR = Color.WHITE;

    /**
     * Default color for the background
     */
    public static int DEFAULT_BACKGROUND_COLOR;

    /**
     * Default color for the window. Used if {@link CaptioningManager} is available.
     */
    public static int DEFAULT_WINDOW_COLOR;

    /**
     * Default color for the edge. Used if {@link CaptioningManager} is available.
     */
    public static int DEFAULT_EDGE_COLOR;

    /**
     * Default color for the region behind the edges. Used if {@link CaptioningManager} is available for the style.
     */
    public static int DEFAULT_REGION_COLOR;

    /**
     * Default regular font typeface.
     */
    public static Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;

    /**
     * Default edge thickness.
     */
    public static int DEFAULT_EDGE_THICKNESS = 2;

    /**
     * Default edge blur radius.
     */
    public static int DEFAULT_EDGE_BLUR_RADIUS;

    /**
     * Default edge type.
     */
    @EdgeType
    public static int DEFAULT_EDGE_TYPE;

    /**
     * Default font scale factor
     */
    public static float DEFAULT_FONT_SCALE = 1.0f;

    /**
     * Default for drawing subtitles beyond the video view area
     */
    public static boolean DEFAULT_DRAW_BEYOND_VIDEO_AREA;

    /**
     * Default bottom margin.
     */
    public static int DEFAULT_BOTTOM_MARGIN;

    /**
     * Default top margin.
     */
    public static int DEFAULT_TOP_MARGIN;

    /**
     * Default left margin.
     */
    public static int DEFAULT_LEFT_MARGIN;

    /**
     * Default right margin.
     */
    public static int DEFAULT_RIGHT_MARGIN;

    /**
     * What a player does with an image which is too large / small for it's container
     */
    public static final int DEFAULT_IMAGE_SCALING_MODE = SubtitlesStyle.IMAGE_SCALE_FILL;

    /**
     * Subtitles display mode for edge interior and border, see: {@link CaptioningManager.CaptionStyle#edgeColor}
     * and {@link CaptioningManager.CaptionStyle#EDGE_TYPE_NONE}.
     */
    public static final int EDGE_TYPE_NONE = CaptioningManager.CaptionStyle.EDGE_TYPE_NONE;
    /**
     * These values are copied from CaptioningManager.CaptionStyle so that edge types read from the
     * system settings can be stored without any mapping.
     */
    public static final int EDGE_TYPE_OUTLINE = CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE;
    public static final int EDGE_TYPE_DROP_SHADOW = CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW;
    public static final int EDGE_TYPE_RAISED = CaptioningManager.CaptionStyle.EDGE_TYPE_RAISED;
    public static final int EDGE_TYPE_DEPRESSED = CaptioningManager.CaptionStyle.EDGE_TYPE_DEPRESSED;

    /**
     * These ints are written to the parcel as they are, so changing a value breaks parcels
     * exchanged between builds that use different values.
     */
    public static final int IMAGE_SCALE_FILL = 0;
    public static final int IMAGE_SCALE_WIDTH_BOTTOM = 1;
    public static final int IMAGE_SCALE_WIDTH_TOP = 2;
    public static final int IMAGE_SCALE_FIT = 3;

    /**
     * SOURCE retention means this annotation only guides lint and the IDE. Nothing checks it at
     * runtime, so any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EdgeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageScalingMode {
    }

    public final boolean drawBeyondVideoArea;

    public final int foregroundColor;

    public final int backgroundColor;

    // Subtitles display mode
    @EdgeType
    public final int edgeType;

    // Edge color
    public final int edgeColor;

    // The background color of the caption window.
    public final int windowColor;

    // The color of the caption background.
    public final int regionColor;

    /**
     * Bottom margin of the subtitles in px.
     */
    public final int bottomMargin;

    /**
     * Top margin of the subtitles in px.
     */
    public final int topMargin;

    /**
     * Left margin of the subtitles in px.
     */
    public final int leftMargin;

    /**
     * Right margin of the subtitles in px.
     */
    public final int rightMargin;

    // Edge thickness in px.
    public final int edgeThickness;

    // Edge blur radius in px.
    public final int edgeBlurRadius;

    public final Typeface typeface;

    /**
     * Relative font scaling
     */
    public final float fontScale;

    /**
     * Absolute font size in pixels
     */
    public final int fontSize;

    /**
     * Each has* flag records whether the matching value was set explicitly or taken from the
     * system settings, as opposed to being the builder default. A renderer can use the flag to
     * decide whether to apply the value at all.
     */
    public final boolean hasFontSize;

    public final boolean hasForegroundColor;

    public final boolean hasBackgroundColor;

    public final boolean hasWindowColor;

    public final boolean hasEdgeColor;

    public final boolean hasEdgeType;

    public final boolean hasEdgeThickness;

    public final boolean hasEdgeBlurRadius;

    public final boolean hasTypeface;

    public final boolean hasRegionColor;

    /**
     * What a player does with an image which is too large / small for it's container
     */
     public final int imageScalingMode;

    /**
     * Parcelable requires this public static CREATOR so the framework can rebuild instances from a
     * Parcel.
     */
    public static final Creator<SubtitlesStyle> CREATOR = new Creator<SubtitlesStyle>() {
        @Override
        public SubtitlesStyle createFromParcel(Parcel in) {
            return new SubtitlesStyle(in);
        }

        @Override
        public SubtitlesStyle[] newArray(int size) {
            return new SubtitlesStyle[size];
        }
    };

    /**
     * The arguments are positional and many share the same type, so a swapped argument still
     * compiles. Builder.get() must pass them in exactly this order.
     */
    private SubtitlesStyle(int foregroundColor, int backgroundColor,
                           int windowColor, int edgeColor, int regionColor,
                           int edgeThickness, int edgeBlurRadius, int edgeType, Typeface typeface,
                           float fontScale, int fontSize,
                           boolean hasFontSize, boolean hasForegroundColor, boolean hasBackgroundColor,
                           boolean hasWindowColor, boolean hasEdgeColor, boolean hasEdgeThickness,
                           boolean hasEdgeBlurRadius, boolean hasEdgeType, boolean hasTypeface, boolean hasRegionColor,
                           int bottomMargin, int topMargin, int leftMargin, int rightMargin,
                           boolean drawBeyondVideoArea, int imageScalingMode) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeColor = edgeColor;
        this.regionColor = regionColor;
        this.edgeThickness = edgeThickness;
        this.edgeBlurRadius = edgeBlurRadius;
        this.edgeType = edgeType;
        this.typeface = typeface;
        this.fontScale = fontScale;
        this.fontSize = fontSize;

        this.hasFontSize = hasFontSize;
        this.hasForegroundColor = hasForegroundColor;
        this.hasBackgroundColor = hasBackgroundColor;
        this.hasWindowColor = hasWindowColor;
        this.hasEdgeColor = hasEdgeColor;
        this.hasEdgeType = hasEdgeType;
        this.hasEdgeThickness = hasEdgeThickness;
        this.hasEdgeBlurRadius = hasEdgeBlurRadius;
        this.hasTypeface = hasTypeface;
        this.hasRegionColor = hasRegionColor;

        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;

        this.drawBeyondVideoArea = drawBeyondVideoArea;
        this.imageScalingMode = imageScalingMode;
    }

    /**
     * The reads must follow the same sequence and use the same types as writeToParcel. A field
     * read out of order shifts every field after it.
     */
    protected SubtitlesStyle(Parcel in) {
        foregroundColor = in.readInt();
        backgroundColor = in.readInt();
        windowColor = in.readInt();
        edgeColor = in.readInt();
        regionColor = in.readInt();

        //noinspection ResourceType
        edgeType = in.readInt();
        edgeThickness = in.readInt();
        edgeBlurRadius = in.readInt();
        // Only the typeface style is stored in the parcel, so the result is a default-family
        // typeface with that style. A custom family does not survive the round trip, and the
        // result may not equal the typeface that was written.
        typeface = Typeface.create((Typeface) null, in.readInt());
        fontScale = in.readFloat();
        fontSize = in.readInt();

        hasFontSize = in.readByte() != 0;
        hasForegroundColor = in.readByte() != 0;
        hasBackgroundColor = in.readByte() != 0;
        hasWindowColor = in.readByte() != 0;
        hasEdgeColor = in.readByte() != 0;
        hasEdgeType = in.readByte() != 0;
        hasEdgeThickness = in.readByte() != 0;
        hasEdgeBlurRadius = in.readByte() != 0;
        hasTypeface = in.readByte() != 0;
        hasRegionColor = in.readByte() != 0;

        bottomMargin = in.readInt();
        topMargin = in.readInt();
        leftMargin = in.readInt();
        rightMargin = in.readInt();

        // The scaling mode comes before drawBeyondVideoArea here, which matches the order in
        // writeToParcel.
        imageScalingMode = in.readInt();
        drawBeyondVideoArea = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Every field takes part, including the has* flags. Two styles with the same values but
     * different explicit-set flags are therefore not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubtitlesStyle that = (SubtitlesStyle) o;

        if (foregroundColor != that.foregroundColor) return false;
        if (backgroundColor != that.backgroundColor) return false;
        if (windowColor != that.windowColor) return false;
        if (edgeColor != that.edgeColor) return false;
        if (regionColor != that.regionColor) return false;
        if (edgeType != that.edgeType) return false;
        if (edgeThickness != that.edgeThickness) return false;
        if (edgeBlurRadius != that.edgeBlurRadius) return false;
        // Float.compare is used so that NaN equals NaN and the comparison stays consistent with
        // floatToIntBits in hashCode.
        if (Float.compare(that.fontScale, fontScale) != 0) return false;
        if (fontSize != that.fontSize) return false;
        if (hasFontSize != that.hasFontSize) return false;
        if (hasForegroundColor != that.hasForegroundColor) return false;
        if (hasBackgroundColor != that.hasBackgroundColor) return false;
        if (hasWindowColor != that.hasWindowColor) return false;
        if (hasEdgeColor != that.hasEdgeColor) return false;
        if (hasEdgeType != that.hasEdgeType) return false;
        if (hasEdgeThickness != that.hasEdgeThickness) return false;
        if (hasEdgeBlurRadius != that.hasEdgeBlurRadius) return false;
        if (hasTypeface != that.hasTypeface) return false;
        if (hasRegionColor != that.hasRegionColor) return false;
        if (bottomMargin != that.bottomMargin) return false;
        if (topMargin != that.topMargin) return false;
        if (leftMargin != that.leftMargin) return false;
        if (rightMargin != that.rightMargin) return false;
        if (imageScalingMode != that.imageScalingMode) return false;
        if (drawBeyondVideoArea != that.drawBeyondVideoArea) return false;
        // The typeface is compared last. This assumes it is non-null, which the builder guarantees
        // by substituting DEFAULT_TYPEFACE for null.
        return typeface.equals(that.typeface);

    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier hash over the same fields that equals compares, so equal
        // styles hash alike.
        int result = foregroundColor;
        result = 31 * result + backgroundColor;
        result = 31 * result + windowColor;
        result = 31 * result + edgeColor;
        result = 31 * result + regionColor;
        result = 31 * result + edgeType;
        result = 31 * result + edgeThickness;
        result = 31 * result + edgeBlurRadius;
        result = 31 * result + typeface.hashCode();
        // A fontScale of 0.0 contributes 0 rather than its bit pattern.
        result = 31 * result + (fontScale != +0.0f ? Float.floatToIntBits(fontScale) : 0);
        result = 31 * result + fontSize;
        result = 31 * result + (hasFontSize ? 1 : 0);
        result = 31 * result + (hasForegroundColor ? 1 : 0);
        result = 31 * result + (hasBackgroundColor ? 1 : 0);
        result = 31 * result + (hasWindowColor ? 1 : 0);
        result = 31 * result + (hasEdgeColor ? 1 : 0);
        result = 31 * result + (hasEdgeType ? 1 : 0);
        result = 31 * result + (hasEdgeThickness ? 1 : 0);
        result = 31 * result + (hasEdgeBlurRadius ? 1 : 0);
        result = 31 * result + (hasTypeface ? 1 : 0);
        result = 31 * result + (hasRegionColor ? 1 : 0);
        result = 31 * result + bottomMargin;
        result = 31 * result + topMargin;
        result = 31 * result + leftMargin;
        result = 31 * result + rightMargin;
        result = 31 * result + imageScalingMode;
        result = 31 * result + (drawBeyondVideoArea ? 1 : 0);
        return result;
    }

    /**
     * The write order here defines the parcel layout. Any field added or moved must be changed in
     * the same way in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(foregroundColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(windowColor);
        dest.writeInt(edgeColor);
        dest.writeInt(regionColor);
        dest.writeInt(edgeType);
        dest.writeInt(edgeThickness);
        dest.writeInt(edgeBlurRadius);
        // Only Typeface.getStyle() is written. The family cannot be expressed in a parcel this
        // way.
        dest.writeInt(typeface.getStyle());
        dest.writeFloat(fontScale);
        dest.writeInt(fontSize);

        // Booleans are written as bytes, 1 or 0, and read back as "!= 0".
        dest.writeByte((byte) (hasFontSize ? 1 : 0));
        dest.writeByte((byte) (hasForegroundColor ? 1 : 0));
        dest.writeByte((byte) (hasBackgroundColor ? 1 : 0));
        dest.writeByte((byte) (hasWindowColor ? 1 : 0));
        dest.writeByte((byte) (hasEdgeColor ? 1 : 0));
        dest.writeByte((byte) (hasEdgeType ? 1 : 0));
        dest.writeByte((byte) (hasEdgeThickness ? 1 : 0));
        dest.writeByte((byte) (hasEdgeBlurRadius ? 1 : 0));
        dest.writeByte((byte) (hasTypeface ? 1 : 0));
        dest.writeByte((byte) (hasRegionColor ? 1 : 0));

        dest.writeInt(bottomMargin);
        dest.writeInt(topMargin);
        dest.writeInt(leftMargin);
        dest.writeInt(rightMargin);
        dest.writeInt(imageScalingMode);

        dest.writeByte((byte) (drawBeyondVideoArea ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static class Builder {
        /**
         * Builder fields start at the class defaults, with every has* flag false. Setting one of
         * those static defaults before building changes the value new builders start with.
         */
        private int foregroundColor = DEFAULT_FOREGROUND_COLOR;

        private int backgroundColor = DEFAULT_BACKGROUND_COLOR;

        // The background color of the caption window.
        private int windowColor = DEFAULT_WINDOW_COLOR;

        // Edge color
        private int edgeColor = DEFAULT_EDGE_COLOR;

        private int regionColor = DEFAULT_REGION_COLOR;

        // px
        private int edgeThickness = DEFAULT_EDGE_THICKNESS;
        // px
        private int edgeBlurRadius = DEFAULT_EDGE_BLUR_RADIUS;

        @EdgeType
        private int edgeType = DEFAULT_EDGE_TYPE;

        private float fontScale = DEFAULT_FONT_SCALE;

        /**
         * The value stays 0 unless fontSize() is called. It only counts when hasFontSize is true.
         */
        private int fontSize;

        private boolean hasFontSize;

        private boolean hasForegroundColor;

        private boolean hasBackgroundColor;

        private boolean hasWindowColor;

        private boolean hasEdgeColor;

        private boolean hasEdgeType;

        private boolean hasEdgeThickness;

        private boolean hasEdgeBlurRadius;

        private boolean hasTypeface;

        private boolean hasRegionColor;

        private Typeface typeface = DEFAULT_TYPEFACE;

        private int bottomMarginPx = DEFAULT_BOTTOM_MARGIN;
        private int topMarginPx = DEFAULT_TOP_MARGIN;
        private int leftMarginPx = DEFAULT_LEFT_MARGIN;
        private int rightMarginPx = DEFAULT_RIGHT_MARGIN;

        private boolean drawBeyondVideoArea = DEFAULT_DRAW_BEYOND_VIDEO_AREA;

        /**
         * What a player does with an image which is too large / small for it's container
         */
        private @ImageScalingMode int imageScalingMode = DEFAULT_IMAGE_SCALING_MODE;

        /**
         * The constructor is private, so instances come only from the create() factories.
         */
        private Builder() {
        }

        /**
         * The opacity must lie in [0, 1]. The alpha becomes (int)(opacity * 255), which truncates,
         * so 0.5 gives alpha 127 rather than 128. The RGB channels of the color are kept and its
         * previous alpha is dropped.
         */
        private int applyOpacity(float opacity, int color) {
            if (opacity < 0 || opacity > 1) {
                throw new IllegalArgumentException("Opacity value needs to be 0 <= value <= 1. " +
                        "A value of " + opacity + " is not supported");
            }
            return Color.argb((int) (opacity * 255), Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Opacity of the background. alpha == 0 is transparent, alpha == 1 is opaque.
         *
         * @param opacity the opacity value (0 <= value <= 1)
         * @return the Builder
         */
        public Builder backgroundOpacity(float opacity) {
            // This only replaces the alpha, so it can be called before or after backgroundColorRGB
            // without losing the other part. It does not change hasBackgroundColor.
            backgroundColor = applyOpacity(opacity, backgroundColor);
            return this;
        }

        /**
         * Creates a new builder. If <code>useSystemSettings</code> is true and a CaptioningManager is present
         * (API 19 or greater), it uses the system settings as a starting point.
         *
         * @param context           the application context
         * @param useSystemSettings true if system captioning and accessibility settings should be used
         * @return the Builder
         */
        @SuppressWarnings("ResourceType")
        public static Builder create(Context context, boolean useSystemSettings) {
            // The API 21 path is checked first because it can read the per-field has* flags. The
            // API 19 path is used for devices from 19 up to 20. Below 19, or when system settings
            // are not wanted, the plain defaults are used.
            if (useSystemSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return createFromSystemSettingsV21(context);
            } else if (useSystemSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return createFromSystemSettingsV19(context);
            }
            return new Builder();
        }

        /**
         * This copies every value and flag of an existing style. hasTypeface is not copied
         * directly: typeface() derives it again by comparing the typeface with DEFAULT_TYPEFACE. A
         * fontScale of 0 or less is also normalized again by fontScale().
         */
        public static Builder create(SubtitlesStyle style) {
            return new Builder()
                    .foregroundColor(style.foregroundColor, style.hasForegroundColor)
                    .backgroundColor(style.backgroundColor, style.hasBackgroundColor)
                    .windowColor(style.windowColor, style.hasWindowColor)
                    .edgeColor(style.edgeColor, style.hasEdgeColor)
                    .regionColor(style.regionColor, style.hasRegionColor)
                    .edgeThickness(style.edgeThickness, style.hasEdgeThickness)
                    .edgeBlurRadius(style.edgeBlurRadius, style.hasEdgeBlurRadius)
                    .edgeType(style.edgeType, style.hasEdgeType)
                    .fontScale(style.fontScale)
                    .fontSize(style.fontSize, style.hasFontSize)
                    .typeface(style.typeface)
                    .bottomMargin(style.bottomMargin)
                    .topMargin(style.topMargin)
                    .leftMargin(style.leftMargin)
                    .rightMargin(style.rightMargin)
                    .drawBeyondVideoArea(style.drawBeyondVideoArea)
                    .imageScalingMode(style.imageScalingMode);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @SuppressWarnings("WrongConstant")
        private static Builder createFromSystemSettingsV19(Context context) {
            // The CaptioningManager system service is expected to be available on these API
            // levels.
            CaptioningManager manager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            CaptioningManager.CaptionStyle style = manager.getUserStyle();
            // The CaptionStyle has* methods only exist from API 21, so on this path every value
            // read from the settings is marked as explicitly set. Window color is not read here.
            return new Builder()
                    .fontScale(manager.getFontScale())
                    .typeface(style.getTypeface())
                    .edgeType(style.edgeType, true)
                    .edgeColor(style.edgeColor, true)
                    .backgroundColor(style.backgroundColor, true)
                    .foregroundColor(style.foregroundColor, true);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @SuppressWarnings("WrongConstant")
        private static Builder createFromSystemSettingsV21(Context context) {
            CaptioningManager manager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            CaptioningManager.CaptionStyle style = manager.getUserStyle();
            // Region color, edge thickness, blur radius, margins and scaling mode are not part of
            // the system caption style, so they keep the builder defaults.
            return new Builder()
                    .fontScale(manager.getFontScale())
                    .typeface(style.getTypeface())
                    .edgeType(style.edgeType, style.hasEdgeType())
                    .edgeColor(style.edgeColor, style.hasEdgeColor())
                    .backgroundColor(style.backgroundColor, style.hasBackgroundColor())
                    .foregroundColor(style.foregroundColor, style.hasForegroundColor())
                    .windowColor(style.windowColor, style.hasWindowColor());
        }

        /**
         * @param backgroundColor    the background color
         * @param hasBackgroundColor whether the background color is set
         * @return the {@link Builder}
         */
        public Builder backgroundColor(int backgroundColor, boolean hasBackgroundColor) {
            this.backgroundColor = backgroundColor;
            this.hasBackgroundColor = hasBackgroundColor;
            return this;
        }

        /**
         * This keeps the alpha of the current background color and takes only the red, green and
         * blue channels from the argument. Because the default background is transparent, for
         * example, setting 0xFF0000 alone yields 0x00FF0000, which stays invisible until an
         * opacity is applied.
         */
        public Builder backgroundColorRGB(int backgroundColorRGB, boolean hasBackgroundColor) {
            return backgroundColor(Color.argb(Color.alpha(backgroundColor), Color.red(backgroundColorRGB), Color.green(backgroundColorRGB), Color.blue(backgroundColorRGB)), hasBackgroundColor);
        }

        public Builder bottomMargin(int bottomMarginPx) {
            this.bottomMarginPx = bottomMarginPx;
            return this;
        }

        /**
         * Sets whether subtitles may be drawn beyond the video's actual frame.
         *
         * @param drawBeyondVideoArea true if subtitles should be drawn whenever it is possible
         * @return the builder
         */
        public Builder drawBeyondVideoArea(boolean drawBeyondVideoArea) {
            this.drawBeyondVideoArea = drawBeyondVideoArea;
            return this;
        }

        /**
         * This method accepts the value without checking its range.
         */
        public Builder edgeBlurRadius(int edgeBlurRadius, boolean hasEdgeBlurRadius) {
            this.edgeBlurRadius = edgeBlurRadius;
            this.hasEdgeBlurRadius = hasEdgeBlurRadius;
            return this;
        }

        public Builder edgeColor(int edgeColor, boolean hasEdgeColor) {
            this.edgeColor = edgeColor;
            this.hasEdgeColor = hasEdgeColor;
            return this;
        }

        /**
         * As with backgroundColorRGB, the current alpha of edgeColor is preserved and the alpha of
         * the argument is ignored.
         */
        public Builder edgeColorRGB(int edgeColorRGB, boolean hasEdgeColor) {
            return edgeColor(Color.argb(Color.alpha(edgeColor), Color.red(edgeColorRGB), Color.green(edgeColorRGB), Color.blue(edgeColorRGB)), hasEdgeColor);
        }

        public Builder edgeThickness(int edgeThickness, boolean hasEdgeThickness) {
            this.edgeThickness = edgeThickness;
            this.hasEdgeThickness = hasEdgeThickness;
            return this;
        }

        /**
         * A negative edge type, such as the unspecified value that system settings can report,
         * falls back to DEFAULT_EDGE_TYPE and clears the flag, whatever hasEdgeType says.
         */
        public Builder edgeType(int edgeType, boolean hasEdgeType) {
            if (edgeType >= 0) {
                this.edgeType = edgeType;
                this.hasEdgeType = hasEdgeType;
            } else {
                this.edgeType = DEFAULT_EDGE_TYPE;
                this.hasEdgeType = false;
            }
            return this;
        }

        /**
         * Sets the font scale relative to the underlying or specified {@link #typeface(Typeface)}
         *
         * @param fontScale the font scaling factor
         * @return the {@link Builder}
         */
        public Builder fontScale(float fontScale) {
            // A scale of 0 or below would make the text invisible or inverted, so it falls back to
            // DEFAULT_FONT_SCALE. For example, 0 becomes 1.0 and 1.5 is kept as given.
            this.fontScale = fontScale <= 0.0f ? DEFAULT_FONT_SCALE : fontScale;
            return this;
        }

        /**
         * Sets the absolute font size in pixels.
         *
         * @param fontSize    the font size in pixels
         * @param hasFontSize whether the absolute font size is set
         * @return the {@link Builder}
         */
        public Builder fontSize(int fontSize, boolean hasFontSize) {
            this.fontSize = fontSize;
            this.hasFontSize = hasFontSize;
            return this;
        }

        /**
         * @param foregroundColor    the foreground text color
         * @param hasForegroundColor whether the foreground color is set
         * @return the {@link Builder}
         */
        public Builder foregroundColor(int foregroundColor, boolean hasForegroundColor) {
            this.foregroundColor = foregroundColor;
            this.hasForegroundColor = hasForegroundColor;
            return this;
        }

        /**
         * This keeps the current foreground alpha, which is opaque for the default white, and
         * replaces only the RGB channels.
         */
        public Builder foregroundColorRGB(int foregroundColorRGB, boolean hasForegroundColor) {
            return foregroundColor(Color.argb(Color.alpha(foregroundColor), Color.red(foregroundColorRGB), Color.green(foregroundColorRGB), Color.blue(foregroundColorRGB)), hasForegroundColor);
        }

        /**
         * Opacity of the text. alpha == 0 is transparent, alpha == 1 is opaque.
         *
         * @param opacity the opacity value (0 <= value <= 1)
         * @return the Builder
         */
        public Builder foregroundOpacity(float opacity) {
            // This replaces only the alpha of the foreground color. It does not change
            // hasForegroundColor.
            foregroundColor = applyOpacity(opacity, foregroundColor);
            return this;
        }

        /**
         * A new immutable style is built on every call, so the builder can still be changed and
         * reused afterwards.
         */
        public SubtitlesStyle get() {
            return new SubtitlesStyle(foregroundColor, backgroundColor, windowColor, edgeColor, regionColor,
                    edgeThickness, edgeBlurRadius, edgeType, typeface, fontScale, fontSize,
                    hasFontSize, hasForegroundColor, hasBackgroundColor, hasWindowColor,
                    hasEdgeColor, hasEdgeThickness, hasEdgeBlurRadius, hasEdgeType,
                    hasTypeface, hasRegionColor, bottomMarginPx, topMarginPx, leftMarginPx, rightMarginPx,
                    drawBeyondVideoArea, imageScalingMode);
        }

        /**
         * Defines what to do if an image is too large or too small for its container.
         */
        public Builder imageScalingMode(@ImageScalingMode int imageScalingMode) {
            // The mode is stored without validation, so values outside the IMAGE_SCALE_* constants
            // pass through.
            this.imageScalingMode = imageScalingMode;
            return this;
        }

        /**
         * In pixel!
         *
         * @param leftMarginPx the left margin in pixels
         * @return the Builder
         */
        public Builder leftMargin(int leftMarginPx) {
            this.leftMarginPx = leftMarginPx;
            return this;
        }

        /**
         * @param regionColor    the color behind subtitle text glyphs also known as caption background color
         * @param hasRegionColor whether the caption background color is set
         * @return the {@link Builder}
         */
        public Builder regionColor(int regionColor, boolean hasRegionColor) {
            this.regionColor = regionColor;
            this.hasRegionColor = hasRegionColor;
            return this;
        }

        /**
         * In pixel!
         *
         * @param rightMarginPx the right margin in pixels
         * @return the Builder
         */
        public Builder rightMargin(int rightMarginPx) {
            this.rightMarginPx = rightMarginPx;
            return this;
        }

        /**
         * In pixel!
         *
         * @param topMarginPx the top margin in pixels
         * @return the Builder
         */
        public Builder topMargin(int topMarginPx) {
            this.topMarginPx = topMarginPx;
            return this;
        }

        /**
         * @param typeface the subtitles' regular typeface. See {@link Typeface#create(String, int)}
         * @return the {@link Builder}
         */
        public Builder typeface(Typeface typeface) {
            // A null typeface means "use the default". The flag is only set when the typeface
            // differs from DEFAULT_TYPEFACE, so passing the default explicitly still reports it as
            // not set.
            if (typeface == null) {
                this.typeface = DEFAULT_TYPEFACE;
                this.hasTypeface = false;
            } else {
                this.typeface = typeface;
                this.hasTypeface = !typeface.equals(DEFAULT_TYPEFACE);
            }
            return this;
        }

        /**
         * Sets the background color of the caption window.
         *
         * @param windowColor    the window color
         * @param hasWindowColor whether the window color is set
         * @return the Builder
         */
        public Builder windowColor(int windowColor, boolean hasWindowColor) {
            this.windowColor = windowColor;
            this.hasWindowColor = hasWindowColor;
            return this;
        }

        public Builder windowColorRGB(int windowColorRGB, boolean hasWindowColor) {
            // This keeps the current window alpha, and the default window is transparent, so
            // follow it with windowOpacity for the color to show.
            return windowColor(Color.argb(Color.alpha(windowColor), Color.red(windowColorRGB), Color.green(windowColorRGB), Color.blue(windowColorRGB)), hasWindowColor);
        }

        /**
         * Opacity of the window. alpha == 0 is transparent, alpha == 1 is opaque.
         *
         * @param opacity the opacity value (0 <= value <= 1)
         * @return the Builder
         */
        public Builder windowOpacity(float opacity) {
            // This replaces only the alpha of the window color. It does not change hasWindowColor.
            windowColor = applyOpacity(opacity, windowColor);
            return this;
        }
    }
}
