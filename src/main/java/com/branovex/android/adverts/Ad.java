/*
 * Value object describing one ad: its timing, title and id, stream and player type numbers and its
 * position. Equality and hashing cover all seven fields, so two separately built instances with
 * the same values match.
 */
package com.branovex.android.adverts;

import mivevan.C;
import mivevan.afs;

public class Ad {
    public long durationMs = C.TIME_UNSET;
    public long positionMs = C.TIME_UNSET;
    public String id;
    public String title;
    public int streamType;
    public int playerType;

    public int position;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ad ad = (Ad) o;
        return position == ad.position &&
                durationMs == ad.durationMs &&
                positionMs == ad.positionMs &&
                afs.a(id, ad.id) &&
                afs.a(title, ad.title) &&
                streamType == ad.streamType &&
                playerType == ad.playerType;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Integer.valueOf(position).hashCode();
        // Each long is boxed as a Double before hashing. Equal longs give equal doubles, so the
        // hash still agrees with the exact long comparison in equals.
        result = 31 * result + Double.valueOf(durationMs).hashCode();
        result = 31 * result + Double.valueOf(positionMs).hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + Integer.valueOf(streamType).hashCode();
        result = 31 * result + Integer.valueOf(playerType).hashCode();
        return result;
    }
}
