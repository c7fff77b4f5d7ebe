/*
 * Keeps two static name lists, registered and loaded, both guarded by the class lock. register
 * appends names; load walks the registered list, loads each pending name with System.loadLibrary
 * and records it. A name is recorded only after its load succeeds, so a failed load leaves it
 * pending for the next load call, while libraries loaded earlier in the same pass stay loaded.
 */
package com.branovex.android.player;

import com.branovex.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the native libraries the SDK and its plugins register. {@link #load()} runs during the
 * SDK initialization; a library that cannot be loaded fails the initialization.
 */
public final class CLLibraryLoader {

    private static final String TAG = "CLLibraryLoader";

    /**
     * Native loading, and with it the licence validation, is always in force.
     */
    public static final boolean ENABLED = true;

    /**
     * Kept in registration order with no duplicates and never cleared, so a library registered
     * after load stays pending until load runs again.
     */
    private static final List<String> libraries = new ArrayList<>();
    private static final List<String> loaded = new ArrayList<>();

    private CLLibraryLoader() {
    }

    /**
     * Registers a native library by name (without "lib" prefix and ".so" suffix). Names are kept
     * in registration order, each once.
     */
    public static synchronized void register(String library) {
        if (!libraries.contains(library)) {
            libraries.add(library);
        }
    }

    /**
     * Loads every registered library not yet loaded, in registration order.
     *
     * @throws UnsatisfiedLinkError if a library cannot be loaded
     */
    public static synchronized void load() {
        for (String library : libraries) {
            if (!loaded.contains(library)) {
                Log.d(TAG, "Loading native library " + library);
                System.loadLibrary(library);
                loaded.add(library);
            }
        }
    }
}
