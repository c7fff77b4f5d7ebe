/*
 * Persists KeyStore entries in a private SharedPreferences file, one string per asset id holding
 * the Base64 form of the stored bytes, with decode and encode converting at that boundary. Writes
 * go through apply(), so they are committed to disk asynchronously while reads see the in-memory
 * values at once.
 */
package com.branovex.android.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesKeyStore extends KeyStore {
    public static final String DEFAULT_PREF_NAME = "branovex.offline.keys";
    protected final SharedPreferences store;

    public SharedPreferencesKeyStore(Context context) {
        this(context, DEFAULT_PREF_NAME);
    }

    public SharedPreferencesKeyStore(Context context, String sharedPreferencesName) {
        this(context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE));
    }

    public SharedPreferencesKeyStore(SharedPreferences store) {
        this.store = store;
    }

    private static byte[] decode(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }

    /**
     * NO_WRAP keeps the stored string on one line with no inserted line breaks, and decode uses
     * the same flag so round trips match.
     */
    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    protected void addInternal(String assetId, byte[] keys) {
        store.edit().putString(assetId, encode(keys)).apply();
    }

    @Override
    public int getLicenseKeysCount() {
        // Counts every entry in the preferences file, so any other keys stored in the same file
        // are counted too.
        return store.getAll().size();
    }

    @Override
    protected Map<String, byte[]> deleteAllInternal() {
        // The entries are read before clear() so the caller still gets back what was removed.
        Map<String, byte[]> all = getAllInternal();
        store.edit().clear().apply();
        return all;
    }

    @Override
    protected boolean deleteInternal(String assetId) {
        if (!store.contains(assetId)) {
            return false;
        }
        store.edit().remove(assetId).apply();
        return true;
    }

    @Override
    protected Map<String, byte[]> getAllInternal() {
        Map<String, ?> encoded = store.getAll();
        Map<String, byte[]> result = new HashMap<>(encoded.size());
        for (String k : encoded.keySet()) {
            // The cast assumes every value in the file is a String; an entry stored with another
            // type throws ClassCastException here.
            String encodedStorage = (String) encoded.get(k);
            if (encodedStorage != null) {
                result.put(k, decode(encodedStorage));
            }
        }
        return result;
    }

    @Override
    protected byte[] getInternal(String assetId) {
        String encoded = store.getString(assetId, null);
        if (encoded != null) {
            return decode(encoded);
        }
        return null;
    }
}
