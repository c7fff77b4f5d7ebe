package com.branovex.android.player;

import mivevan.qt;

/**
 * Decides per timeline period whether it is an ad; a null result is treated the same as a non-ad
 * period.
 */
public interface PeriodInfoProvider {

    class PeriodInfo  {

        public PeriodInfo(boolean isAd) {
            this.isAd = isAd;
        }

        /**
         * True if this period contains an ad.
         */
        public final boolean isAd;
    }

    /**
     * Retrieves the period info for the given period.
     *
     */
    PeriodInfo getPeriodInfo(qt.a period);
}
