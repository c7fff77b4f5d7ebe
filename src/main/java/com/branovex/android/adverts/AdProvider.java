package com.branovex.android.adverts;

/**
 * Creates the ad loader for the ad requests it serves.
 */
public interface AdProvider {

    /**
     * @return the loader for this request, or null when this provider does not serve it
     */
    AdLoader createAdLoader(AdRequest adRequest);
}
