// Stand-in for the media engine's DashManifest (obfuscated name zw): keeps the values and periods it is given.
package mivevan;

import android.net.Uri;

import java.util.List;

public class zw extends DashManifest {
    /** availabilityStartTimeMs */
    public final long a;
    /** durationMs */
    public final long b;
    /** minBufferTimeMs */
    public final long c;
    /** dynamic */
    public final boolean a_4;
    /** The fork's flag; the stand-in parses no manifest to set it. */
    public boolean b_3;
    /** minUpdatePeriodMs */
    public final long d;
    /** timeShiftBufferDepthMs */
    public final long e;
    /** suggestedPresentationDelayMs */
    public final long f;
    /** publishTimeMs */
    public final long g;
    /** utcTiming */
    public final aah a_6;
    /** location */
    public final Uri a_7;
    private final List<aaa> periods;

    public zw(long availabilityStartTimeMs, long durationMs, long minBufferTimeMs, boolean dynamic,
              long minUpdatePeriodMs, long timeShiftBufferDepthMs, long suggestedPresentationDelayMs,
              long publishTimeMs, aah utcTiming, Uri location, List<aaa> periods) {
        super(durationMs, periods);
        this.a = availabilityStartTimeMs;
        this.b = durationMs;
        this.c = minBufferTimeMs;
        this.a_4 = dynamic;
        this.d = minUpdatePeriodMs;
        this.e = timeShiftBufferDepthMs;
        this.f = suggestedPresentationDelayMs;
        this.g = publishTimeMs;
        this.a_6 = utcTiming;
        this.a_7 = location;
        this.periods = periods;
    }

    /** getPeriodCount */
    public final int a() {
        return periods.size();
    }

    /** getPeriod */
    public final aaa a_4(int index) {
        return periods.get(index);
    }
}
