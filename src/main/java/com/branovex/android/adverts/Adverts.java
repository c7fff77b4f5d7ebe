/*
 * Keeps one static, process-wide list of ad providers, at most one per concrete class, in the
 * order they were registered.
 */
package com.branovex.android.adverts;

import com.branovex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registry of the ad providers. The player asks them in registration order for a loader of its
 * ad request.
 */
public final class Adverts {

    private static final String TAG = "Adverts";

    private static final List<AdProvider> providers = new ArrayList<AdProvider>();

    private Adverts() {
    }

    public static List<AdProvider> getProviders() {
        return Collections.unmodifiableList(providers);
    }

    public static void register(final AdProvider provider) {
        for (AdProvider p : providers) {
            // Uses exact class equality: a subclass of a registered provider's class still
            // registers, while a second instance of the same class is ignored with a warning.
            if (p.getClass().equals(provider.getClass())) {
                Log.w(TAG, "Ad provider of type " + provider.getClass() + " is already registered");
                return;
            }
        }
        providers.add(provider);
    }
}
