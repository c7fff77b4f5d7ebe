/*
 * Checks that SharedPreferencesKeyStore keeps offline licence keys in the app's shared
 * preferences. A key added through one instance has to be readable, counted and deletable through
 * a second instance made on the same context.
 */
package com.branovex.android.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branovex.android.player.DrmKeyStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesKeyStoreTest {

    @Test
    public void offlineKeysSurviveANewStoreAndCanBeDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] keySetId = {1, 2, 3, 4};
        // Only the key set ID and the expiry of 6000 are checked on read; the other constructor
        // arguments are just stored.
        new SharedPreferencesKeyStore(context).add("asset-1", new DrmKeyStorage(keySetId, 5L, 6000L, 7L, 8L, (byte) 1));

        // A new instance sees the entry, so the data has to come from storage, not from the first
        // instance's memory.
        KeyStore reopened = new SharedPreferencesKeyStore(context);
        DrmKeyStorage read = reopened.get("asset-1");
        assertArrayEquals(keySetId, read.keySetId);
        assertEquals(6000L, read.keyValidUntilMs);
        assertEquals(1, reopened.getLicenseKeysCount());

        // delete reports whether something was removed: true the first time, false once the entry
        // is gone.
        assertTrue(reopened.delete("asset-1"));
        assertFalse(reopened.delete("asset-1"));
        assertNull(reopened.get("asset-1"));
    }
}
