package de.briredex.videoplayer.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores settings in shared preferences.
 */
public class Config {

    private static Config instance;
    private static final String SP_FILE_NAME = "Config";

    private SharedPreferences sp;

    private Config(Context context) {
        sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first context given is kept for the whole process; later arguments are ignored.
     */
    public static Config getInstance(Context c) {
        if (instance == null)
            instance = new Config(c);

        return instance;
    }

    public void clearConfing() {
        // Uses commit, so the clear is written synchronously; the setters use apply and write in
        // the background.
        sp.edit().clear().commit();
    }

    /**
     * Gets the saved boolean value of a specified key. If it does not exist,
     * return the default value.
     *
     * @param key          the key.
     * @param defaultValue the default value.
     * @return the saved value or default vaule.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Gets the saved integer value of a specified key. If it does not exist,
     * return the default value.
     *
     * @param key          the key.
     * @param defaultValue the default value.
     * @return the saved value or default vaule.
     */
    public int getInteger(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /**
     * Gets the saved long value of a specified key. If it does not exist,
     * return the default value.
     *
     * @param key          the key.
     * @param defaultValue the default value.
     * @return the saved value or default vaule.
     */
    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    /**
     * Gets the saved string value of a specified key. If it does not exist,
     * return the default value.
     *
     * @param key          the key.
     * @param defaultValue the default value.
     * @return the saved value or default vaule.
     */
    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /**
     * Splits on commas and drops surrounding whitespace, so "a , b" gives [a, b]. A missing key
     * gives an empty list, but a stored empty string gives a list with one empty element.
     */
    public List<String> readStringList(String key){
        String str = getString(key, null);
        return str!=null?new ArrayList<>(Arrays.asList(str.split("\\s*[,]\\s*"))): new ArrayList<>();
    }


    /**
     * Items containing commas are split apart when read back, so they do not round-trip.
     */
    public void saveStringList(String key, List<String> data){
        setString(key, TextUtils.join(",", data));
    }

    /**
     * Saves a boolean value to a specified key.
     *
     * @param key   the key.
     * @param value the value.
     */
    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Saves a integer value to a specified key.
     *
     * @param key   the key.
     * @param value the value.
     */
    public void setInteger(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * Saves a long value to a specified key.
     *
     * @param key   the key.
     * @param value the value.
     */
    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /**
     * Saves a string value to a specified key.
     *
     * @param key   the key.
     * @param value the value.
     */
    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

}
