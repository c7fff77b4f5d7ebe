// Stand-in for the media engine's BandwidthMeter (obfuscated name adx).
package mivevan;

import android.os.Handler;

public interface adx {
    long getBitrateEstimate();

    aeo getTransferListener();

    void addEventListener(Handler eventHandler, adx.a eventListener);

    void removeEventListener(adx.a eventListener);

    /** EventListener */
    interface a {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
