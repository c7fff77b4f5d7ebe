/*
 * Defines offline key storage as a template: the public final methods convert between
 * DrmKeyStorage objects and raw byte arrays keyed by asset id, and subclasses supply only the
 * byte-level storage through the protected *Internal methods.
 */
package com.branovex.android.drm;

import com.branovex.android.player.DrmKeyStorage;

import java.util.HashMap;
import java.util.Map;

public abstract class KeyStore {
    private static final String TAG = "KeyStore";
    public abstract int getLicenseKeysCount();
    /**
     * Returns null when the subclass holds nothing for assetId; otherwise the stored bytes are
     * wrapped in a new DrmKeyStorage on every call.
     */
    public final DrmKeyStorage get(String assetId) {
        byte[] bytes = getInternal(assetId);
        if (bytes == null) {
            return null;
        }
        return new DrmKeyStorage(bytes);
    }

    /**
     * Always returns a fresh mutable map, which is empty when the subclass returns null, so
     * callers need no null check.
     */
    public final Map<String, DrmKeyStorage> getAll() {
        Map<String, byte[]> bytes = getAllInternal();
        Map<String, DrmKeyStorage> result = new HashMap<>();
        if (bytes != null) {
            for (String k : bytes.keySet()) {
                result.put(k, new DrmKeyStorage(bytes.get(k)));
            }
        }
        return result;
    }

    public final void add(String assetId, DrmKeyStorage storage) {
        // storage must not be null; its encode() output is the byte form the subclass persists.
        addInternal(assetId, storage.encode());
    }

    public final boolean delete(String assetId) {
        return deleteInternal(assetId);
    }

    /**
     * Returns the removed entries, converted the same way as getAll, so callers can still see what
     * was deleted.
     */
    public final Map<String, DrmKeyStorage> deleteAll() {
        Map<String, byte[]> bytes = deleteAllInternal();
        Map<String, DrmKeyStorage> result = new HashMap<>();
        if (bytes != null) {
            for (String k : bytes.keySet()) {
                result.put(k, new DrmKeyStorage(bytes.get(k)));
            }
        }
        return result;
    }

    protected abstract byte[] getInternal(String assetId);

    protected abstract Map<String,byte[]> getAllInternal();

    protected abstract void addInternal(String assetId, byte[] keys);

    protected abstract boolean deleteInternal(String assetId);

    protected abstract Map<String, byte[]> deleteAllInternal();
}
