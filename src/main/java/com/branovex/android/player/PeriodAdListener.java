package com.branovex.android.player;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.utils.Log;

import mivevan.qt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * A {@link TimelineListener} that finds out which periods of the timeline are ads
 * and sends the respective notifications to its associated {@link AdInterface}.
 */
class PeriodAdListener implements TimelineListener {

    private static final String TAG = "PeriodAdListener";
    /**
     * An ad {@link qt.a#a_5} to chronological position in the playlist
     */
    private LinkedHashMap<Object, Integer> adIdToPostionMap;
    private AdInterface adInterface;
    /**
     * Extracts the required information from periods
     */
    private PeriodInfoProvider periodInfoProvider;
    private Ad currentAd;

    PeriodAdListener(AdInterface adInterface, PeriodInfoProvider periodInfoProvider) {
        this.adInterface = adInterface;
        this.periodInfoProvider = periodInfoProvider;
        adIdToPostionMap = new LinkedHashMap<>();
    }

    @Override
    public void onPeriodChanged(qt.a newPeriod) {

        // Any running ad is completed before the next period is handled, including when the
        // timeline ends with a null period.
        if (currentAd != null) {
            Log.d(TAG, "Complete the current ad");
            adInterface.adCompleted();
            currentAd = null;
        }

        if (newPeriod == null) {
            Log.d(TAG, "No more periods");
            return;
        }

        // Only periods whose id was registered in the last onTimelineChanged are reported as ads,
        // so that call must happen before the periods change.
        if (newPeriod.a_5 != null) {
            // This is a period with a unique Id, check if we have registered it as am ad indeed.
            Integer position = adIdToPostionMap.get(newPeriod.a_5);
            if (position != null) {
                currentAd = new Ad();
                currentAd.id = newPeriod.a_5.toString();
                currentAd.playerType = 1;
                currentAd.streamType = 0;
                // Ad duration
                currentAd.durationMs = newPeriod.a();
                currentAd.positionMs = newPeriod.c();
                currentAd.position = position;
                adInterface.adStarted(currentAd);
            } else {
                // This is not an ad, we ignore it then.
                Log.d(TAG, "Ignoring the non-ads period with Id " + newPeriod.a_5.toString());
            }

        } else {
            Log.d(TAG, "Period Id is null, ignoring the period");
        }
    }

    @Override
    public void onTimelineChanged(qt newTimeline) {
        adIdToPostionMap.clear();

        int count = 0;
        // 0 until the first non-ad period was seen, 1 afterwards
        int lastPosition = 0;
        // Each pass rebuilds the map from scratch; ads seen before the first non-ad period keep
        // position 0 (preroll), later ones get 1 (midroll).
        for (int i = 0; i < newTimeline.b(); i++) {
            // Timeline periods
            qt.a currentPeriod = new qt.a();
            newTimeline.a(i, currentPeriod, true);

            PeriodInfoProvider.PeriodInfo info = periodInfoProvider.getPeriodInfo(currentPeriod);
            // A period needs both ad info and a non-null id, since the id is the map key that
            // onPeriodChanged looks up.
            if (info != null && info.isAd && currentPeriod.a_5 != null) {
                adIdToPostionMap.put(currentPeriod.a_5, lastPosition);
                // Counts the run of ads after the last non-ad period; any non-ad period resets it,
                // so only a trailing run survives the loop.
                if (lastPosition != 0)
                    count++;
            } else {
                if (lastPosition == 0) {
                    lastPosition = 1;
                }
                count = 0;
            }
        }

        // A count above zero means the timeline ends with ads. For example, periods ad, content,
        // ad, ad give the positions 0, 1, 1, and then the last two become 2 (postroll).
        if (count > 0) {
            // We have a postroll. Update all positions ...
            List<Object> ids = new ArrayList<>(adIdToPostionMap.keySet());
            ListIterator<Object> iter = ids.listIterator(ids.size());
            // From the last one ...
            while (iter.hasPrevious()) {
                Object id = iter.previous();
                adIdToPostionMap.put(id, 2);
                count--;

                if (count == 0) {
                    break;
                }
            }

        }
    }
}
