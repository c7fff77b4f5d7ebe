// Stand-in for the media engine's DefaultBandwidthMeter (obfuscated name aef).
package mivevan;

import android.content.Context;
import android.os.Handler;

/** Keeps the estimate it is given, estimates nothing. */
public final class aef implements adx {
    private final long initialBitrateEstimate;
    private final aev<adx.a> eventDispatcher = new aev<>();

    private aef(long initialBitrateEstimate) {
        this.initialBitrateEstimate = initialBitrateEstimate;
    }

    @Override
    public long getBitrateEstimate() {
        return initialBitrateEstimate;
    }

    @Override
    public aeo getTransferListener() {
        // Null here; the library's meter returns itself so that transfers feed its estimate.
        return null;
    }

    @Override
    public void addEventListener(Handler eventHandler, adx.a eventListener) {
        eventDispatcher.a(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(adx.a eventListener) {
        eventDispatcher.a(eventListener);
    }

    /** Builder */
    public static final class a {
        private long initialBitrateEstimate = 1_000_000;
        private int slidingWindowMaxWeight = 2000;

        public a(Context context) {
        }

        /** setSlidingWindowMaxWeight */
        public aef.a a(int slidingWindowMaxWeight) {
            this.slidingWindowMaxWeight = slidingWindowMaxWeight;
            return this;
        }

        /** setInitialBitrateEstimate */
        public aef.a a(long initialBitrateEstimate) {
            this.initialBitrateEstimate = initialBitrateEstimate;
            return this;
        }

        /** build */
        public aef a() {
            // Only the initial estimate reaches the meter; the sliding-window weight is dropped.
            return new aef(initialBitrateEstimate);
        }
    }
}
