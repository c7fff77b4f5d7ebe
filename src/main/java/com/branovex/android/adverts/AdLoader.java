package com.branovex.android.adverts;

import mivevan.yw;

/**
 * Adds only a way to read the ad that is playing now.
 */
public interface AdLoader extends yw {

    /** Returns the optional Ad information that is currently played within the player */
    Ad getCurrentAd();

}
