// Stand-in for the media engine's Timeline (obfuscated name qt) with its Period and Window.
package mivevan;

/** Timeline, with its Period (a) and Window (b) holders. */
public abstract class qt {
    /** getWindowCount */
    public abstract int c();

    /** getPeriodCount */
    public abstract int b();

    /** getWindow: fills and returns the given window. */
    public abstract qt.b a(int windowIndex, qt.b window);

    /** getPeriod: fills and returns the given period. */
    public abstract qt.a a(int periodIndex, qt.a period, boolean setIds);

    /** isEmpty */
    public final boolean a() {
        return c() == 0;
    }

    /** Period */
    public static class a {
        /** id */
        public Object a_5;
        public long durationUs;
        public long positionInWindowUs;

        /** getDurationMs */
        public long a() {
            return pu.a(durationUs);
        }

        /** getPositionInWindowMs */
        public long c() {
            return pu.a(positionInWindowUs);
        }
    }

    /** Window */
    public static class b {
        /** windowStartTimeMs */
        public long b_3;
        /** positionInFirstPeriodUs */
        public long e;
        public long durationUs;
        public int firstPeriodIndex;
        public int lastPeriodIndex;

        /** getDurationUs */
        public long c() {
            return durationUs;
        }

        /** getDurationMs */
        public long d() {
            return pu.a(durationUs);
        }
    }
}
