// Stand-in for the media engine's DashManifest under its readable name: plain data.
package mivevan;

import java.util.List;

/** Holds the periods it is given. */
public class DashManifest {
    public final long durationMs;
    private final List<? extends Period> periods;

    public DashManifest(long durationMs, List<? extends Period> periods) {
        this.durationMs = durationMs;
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** The time to the next period's start, or to the end of the manifest for the last one. */
    public final long getPeriodDurationMs(int index) {
        if (index == periods.size() - 1) {
            return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs - periods.get(index).startMs;
        }
        return periods.get(index + 1).startMs - periods.get(index).startMs;
    }

    public final long getPeriodDurationUs(int index) {
        long durationMs = getPeriodDurationMs(index);
        return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000;
    }
}
