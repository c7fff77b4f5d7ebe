package com.branovex.android.subtitles;

import android.content.Context;
import android.graphics.Typeface;

import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Unit to resolve subtitle fonts to actual {@link Typeface} instances.
 *
 * You can customize this helper class if you want the subtitle renderer to take over the burden of resolving
 * fonts.
 *
 * <ul>
 *     <li>Set the desired font for each font type with {@link #set(int, Typeface)}.</li>
 *     <li>You can also customize the fonts styles (bold, italic, bold-italic) by using
 *     {@link #setVariant(Context, int, Typeface, int)}/{@link #setVariant(Typeface, Typeface, int)}.
 *     This is only important for fonts added with {@link #set(int, Typeface)}.</li>
 * </ul>
 */
public final class SubtitleFonts {
    private static final String TAG = "SubtitleFonts";
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubtitleFont {
    }

    /**
     * The default font.
     */
    public static final int FONT_DEFAULT = 0;
    /**
     * The sans serif font family.
     */
    public static final int FONT_SANS_SERIF = 1;
    /**
     * The sans serif monospace font family.
     */
    public static final int FONT_SANS_SERIF_MONOSPACE = 2;
    /**
     * The serif font family.
     */
    public static final int FONT_SERIF = 3;
    /**
     * The serif monospace font family.
     */
    public static final int FONT_SERIF_MONOSPACE = 4;
    /**
     * The casual font family.
     */
    public static final int FONT_CASUAL = 5;
    /**
     * The cursive font family.
     */
    public static final int FONT_CURSIVE = 6;
    /**
     * The small capitals font family.
     */
    public static final int FONT_SMALL_CAPITALS = 7;

    /**
     * Cache indexed by the FONT_ constants, so its length (8) sets the valid range 0..7 for get
     * and set.
     */
    private static final Typeface[] FONTS;

    private static String DEFAULT_ASSET_FONT_SERIF_MONOSPACE = "fonts/texgyrecursor/texgyrecursor-regular.otf";
    private static String DEFAULT_ASSET_FONT_CASUAL = "fonts/MarckScript/MarckScript-Regular.ttf";
    private static String DEFAULT_ASSET_FONT_CURSIV = "fonts/LobsterTwo/LobsterTwo-Regular.ttf";
    private static String DEFAULT_ASSET_FONT_SMALL_CAPITALS = "fonts/Uberlin/Uberlin.ttf";

    // Maps variants of the base normal fonts.
    private static Map<Typeface, Map<Integer,Typeface>> VARIANTS = new HashMap<>();

    /**
     * Keys are lower-case with all whitespace removed, matching how get(String, Context)
     * normalizes its input.
     */
    private static final Map<String,Integer> GENERIC_FONT_FAMILIES = new HashMap<>();
    /**
     * Keyed by the family string exactly as passed to addCustomFont, with no normalization.
     */
    private static final Map<String,Typeface> CUSTOM_NORMAL_FONTS = new HashMap<>();

    private SubtitleFonts() {
    }

    /**
     * Adds a custom font typeface, for when the font family string of  {@link android.text.style.TypefaceSpan} is
     * specified as a TTML font family value string.
     *
     * @param fontFamily the font family string to use.
     * @param typeface the font typeface.
     */
    public static void addCustomFont(String fontFamily, Typeface typeface) {
        CUSTOM_NORMAL_FONTS.put(fontFamily, typeface);
    }

    /**
     * Resolve a font family string to a typeface. Generic families are checked first,
     * then custom fonts; unknown families fall back to the default font.
     *
     * @param fontFamily the font family string.
     * @return the resolved font typeface.
     */
    public static Typeface get(String fontFamily, Context context) {
        // For example, "Monospace Serif" becomes "monospaceserif", which resolves to
        // FONT_SERIF_MONOSPACE. A null fontFamily throws here.
        String normalizedFamily = fontFamily.toLowerCase(Locale.getDefault())
                .replaceAll("\\s+", "");
        // Generic names take priority, so a custom font registered under a generic name such as
        // "serif" is never returned.
        Integer generic = GENERIC_FONT_FAMILIES.get(normalizedFamily);
        int font;
        if (generic != null) {
            font = generic.intValue();
        } else {
            // Custom fonts are looked up with the raw string, so case or spacing has to match the
            // addCustomFont call exactly.
            Typeface customFont = CUSTOM_NORMAL_FONTS.get(fontFamily);
            if (customFont != null) {
                return customFont;
            }
            // Unknown families fall back to the default font rather than failing.
            font = FONT_DEFAULT;
            Log.w("SubtitleFonts", "Unable to resolve font for family: " + fontFamily);
        }
        return get(font, context);
    }

    /**
     * Resolve a font type to an actual font.
     *
     * @param type the base font type.
     * @return the actual font.
     */
    public static Typeface get(@SubtitleFont int type, Context context) {
        // Out-of-range types throw instead of falling back to the default.
        if (type < 0 || type >=FONTS.length) {
            throw new IllegalArgumentException("Unknown font type: " + type + ". " +
                    "The font type needs to be 0 <= fontType <= " + (FONTS.length - 1));
        }
        Typeface face = FONTS[type];
        // A slot is null at first for the asset fonts, or after set(type, null); it is then
        // resolved again and cached.
        if (face == null) {
            switch (type) {
                case FONT_DEFAULT:
                    face = Typeface.DEFAULT;
                    break;
                case FONT_SANS_SERIF:
                    face = Typeface.SANS_SERIF;
                    break;
                case FONT_SANS_SERIF_MONOSPACE:
                    face = Typeface.MONOSPACE;
                    break;
                case FONT_SERIF:
                    face = Typeface.SERIF;
                    break;
                case FONT_SERIF_MONOSPACE:
                    face = maybeLoadFont(context, DEFAULT_ASSET_FONT_SERIF_MONOSPACE);
                    break;
                case FONT_CASUAL:
                    face = maybeLoadFont(context, DEFAULT_ASSET_FONT_CASUAL);
                    break;
                case FONT_CURSIVE:
                    face = maybeLoadFont(context, DEFAULT_ASSET_FONT_CURSIV);
                    break;
                case FONT_SMALL_CAPITALS:
                    face = maybeLoadFont(context, DEFAULT_ASSET_FONT_SMALL_CAPITALS);
                    break;
            }
            // Covers an asset that fails to load, so callers always get a non-null typeface.
            if (face == null) {
                face = Typeface.DEFAULT;
            }
            // Caching the result means a failed asset load is not retried; the default stays in
            // the slot until set replaces it.
            FONTS[type] = face;
        }
        return face;
    }

    /**
     * Resolve a specific variant of a base font.
     *
     * @param baseFont the base font.
     * @param style the font style (bold, italic or both).
     * @return a resolved variant font or base font with forced style.
     */
    public static Typeface getVariant(Typeface baseFont, int style) {
        if (baseFont != null) {
            // A base font that already has the requested style is returned as it is, without
            // checking registered variants.
            if (baseFont.getStyle() == style) {
                return baseFont;
            } else {
                Map<Integer,Typeface> variants = VARIANTS.get(baseFont);
                if (variants != null) {
                    Typeface variant = variants.get(style);
                    if (variant != null) {
                        return variant;
                    }
                }
            }
        }
        // Used when nothing is registered for this style, or when baseFont is null, so
        // Typeface.create synthesizes the style.
        return Typeface.create(baseFont, style);
    }

    /**
     * Returns null on any load failure so the caller can fall back; the error is logged with the
     * asset path.
     */
    private static Typeface maybeLoadFont(Context context, String asset) {
        try {
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Unable to load subtitle font from " + asset + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Set a subtitle font.
     *
     * @param type An integer defining the font type (see {@link SubtitleFont}).
     * @param font The actual font instance.
     */
    public static void set(@SubtitleFont int type, Typeface font) {
        if (type < 0 || type >=FONTS.length) {
            throw new IllegalArgumentException("Unknown font type: " + type + ". " +
                    "The font type needs to be 0 <= fontType <= " + (FONTS.length - 1));
        }
        // Replaces the cached font. Variants are keyed by Typeface instance, so ones registered
        // for the old font no longer apply to this one.
        FONTS[type] = font;
    }

    /**
     * Set a variant for a base font. For example, to set the bold variant for the serif font you can
     * call this method like <code>setVariant(mContext, FONT_SERIF, mySerifFontBold, Typeface.BOLD)</code>
     *
     * @param context the context to use so we can resolve the base font.
     * @param baseFont the base font.
     * @param fontVariant the font variant.
     * @param style the variant style (bold, italic or both).
     */
    public static void setVariant(Context context, @SubtitleFont int baseFont, Typeface fontVariant, int style) {
        // Resolving the base first keys the variant by the same instance get returns, which is
        // what getVariant looks up.
        setVariant(get(baseFont, context), fontVariant, style);
    }

    /**
     * Set a variant for a base font. For example, to set the bold variant for a base typeface you can
     * call this method like <code>setVariant(myBaseFont, myBaseFontBold, Typeface.BOLD)</code>
     *
     * @param baseFont the base font.
     * @param fontVariant the font variant.
     * @param style the variant style (bold, italic or both).
     */
    public static void setVariant(Typeface baseFont, Typeface fontVariant, int style) {
        // Keys are Typeface instances, so the variant only applies when getVariant receives this
        // same base object.
        Map<Integer,Typeface> variants = VARIANTS.get(baseFont);
        if (variants == null) {
            variants = new HashMap<>();
            VARIANTS.put(baseFont, variants);
        }
        // A second call for the same style overwrites the earlier variant.
        variants.put(style, fontVariant);
    }

    static {
        // The first four slots are filled with system fonts. The asset-backed slots stay null
        // until get first resolves them, which needs a Context.
        FONTS = new Typeface[] {Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.MONOSPACE, Typeface.SERIF, null, null, null, null};
        GENERIC_FONT_FAMILIES.put("default", FONT_DEFAULT);
        // Plain "monospace" maps to the sans-serif monospace font.
        GENERIC_FONT_FAMILIES.put("monospace", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("sansserif", FONT_SANS_SERIF);
        GENERIC_FONT_FAMILIES.put("serif", FONT_SERIF);
        GENERIC_FONT_FAMILIES.put("monospacesansserif", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospacedsansserif", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospaceserif", FONT_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospacedserif", FONT_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("proportionalsansserif", FONT_SANS_SERIF);
        GENERIC_FONT_FAMILIES.put("proportionalserif", FONT_SERIF);
        GENERIC_FONT_FAMILIES.put("cursive", FONT_CURSIVE);
        GENERIC_FONT_FAMILIES.put("casual", FONT_CASUAL);
        GENERIC_FONT_FAMILIES.put("smallcapitals", FONT_SMALL_CAPITALS);
    }
}
