/*
 * Builds a user-agent string from an SDK token followed by parenthesised key/value pairs. The
 * pairs cover device model, API level, library token, Android ID and any extras registered through
 * the static register method. Each pair goes through encode, which turns spaces into underscores
 * and appends a separating space. toString trims the final space and, while
 * STRIP_NON_ASCII_CHARACTERS is set, drops every character outside printable ASCII. Extras live in
 * one static map shared by all instances, so a registration affects every later toString.
 */
package com.branovex.android.network;

import android.os.Build;
import android.provider.Settings;

import com.branovex.android.PlayerSDK;

import java.util.HashMap;
import java.util.Map;

public class UserAgent {

    /**
     * If the user agent should have non-ascii characters stripped
     */
    public static boolean STRIP_NON_ASCII_CHARACTERS = true;

    private static final String EXO_VERSION = "ExoPlayerLib";
    private static final String BRANOVEX_SDK = "branoVexAndroidSDK";
    private static final String SEPARATOR = " ";
    private static final String EQUAL = "/";
    private static final String MODEL = "Model";
    private static final String DEVICE_ID = "Device";
    private static final String API_LEVEL = "Api";
    private static final String UNAVAILABLE = "UNAVAILABLE";
    /**
     * A HashMap, so extras follow the fixed entries in no guaranteed order.
     */
    private static final Map<String, String> EXTRA_VALUES = new HashMap<>();

    private String apiVersion() {
        return encode(API_LEVEL, Integer.toString(Build.VERSION.SDK_INT));
    }

    private String deviceId() {
        try {
            // A null Android ID makes encode throw on value.replaceAll, and a missing context
            // throws here too. The Throwable catch turns either case into Device/UNAVAILABLE
            // instead of failing the whole string.
            return encode(DEVICE_ID, Settings.Secure.getString(PlayerSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable t) {
            return encode(DEVICE_ID, UNAVAILABLE);
        }
    }

    /**
     * Spaces become underscores in both key and value, and each pair ends with a space:
     * encode("Model", "My Phone") gives "Model/My_Phone ".
     */
    private String encode(String key, String value) {
        return key.replaceAll(SEPARATOR, "_") + EQUAL + value.replaceAll(SEPARATOR, "_") + SEPARATOR;
    }

    private String exoVersion() {
        return encode(EXO_VERSION, "2.10.4");
    }

    private String model() {
        return encode(MODEL, android.os.Build.MODEL);
    }

    /**
     * Registers an extra value into the user agent
     * @param key the key
     * @param value the value
     */
    public static void register(String key, String value) {
        if (key == null) {
            throw new NullPointerException("NULL key can not be registered");
        }
        // A null value is stored as an empty value only when the key already exists, which blanks
        // an existing entry instead of removing it.
        if (value != null || EXTRA_VALUES.containsKey(key)) {
            EXTRA_VALUES.put(key, value != null ? value : "");
        }
    }

    private String versionName() {
        return encode(BRANOVEX_SDK, "4.2.18");
    }

    @Override
    public String toString() {
        String userAgent;
        StringBuilder values = new StringBuilder();

        values.append(model());
        values.append(apiVersion());
        values.append(exoVersion());
        values.append(deviceId());

        for (Map.Entry<String, String> e : EXTRA_VALUES.entrySet()) {
            values.append(encode(e.getKey(),e.getValue()));
        }

        // trim removes the space left by the last encode, and versionName's own trailing space
        // separates the token from the parenthesis.
        userAgent = versionName() + "(" + values.toString().trim() + ")";

        if (STRIP_NON_ASCII_CHARACTERS) {
            // The character class keeps only 0x20 to 0x7E, so tabs, newlines and accented letters
            // are removed; a model containing "é" loses that letter.
            userAgent = userAgent.replaceAll("[^\\x20-\\x7E]", "");
        }

        return userAgent;
    }


}
