/*
 * Static helper that turns track language codes into Locale objects; the private constructor keeps
 * it from being instantiated.
 */
package com.branovex.utils;

import java.util.Locale;

public class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * Builds a locale from a track language such as "de", "deu", "en-US" or "en_US": the first
     * part is the language, a second part the country, anything after it the variant.
     */
    public static Locale fromString(String language) {
        // The limit of 3 keeps further separators inside the variant, so "en-US-x-y" gives variant
        // "x-y"; a null language throws NullPointerException here.
        String[] parts = language.split("[-_]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
