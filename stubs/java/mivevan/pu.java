// Stand-in for the media engine's C (obfuscated name pu): the time conversion the project calls.
package mivevan;

public final class pu {
    private pu() {
    }

    /** usToMs */
    public static long a(long timeUs) {
        return timeUs == C.TIME_UNSET || timeUs == Long.MIN_VALUE ? timeUs : timeUs / 1000;
    }
}
