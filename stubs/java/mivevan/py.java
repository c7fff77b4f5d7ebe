// Stand-in for the media engine's ExoPlayerFactory (obfuscated name py).
package mivevan;

import android.content.Context;
import android.os.Looper;

public final class py {
    private py() {
    }

    /** newInstance */
    public static px a(Context context, qo[] renderers, TrackSelector trackSelector, qf loadControl,
                       adx bandwidthMeter, Looper looper, boolean useStandaloneMediaClock) {
        return new ExoPlayerImpl(renderers, trackSelector, loadControl);
    }
}
