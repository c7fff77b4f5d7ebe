// Stand-in for the media engine's Clock (obfuscated name aeq): DEFAULT is the system's elapsed realtime.
package mivevan;

import android.os.SystemClock;

public interface aeq {
    /** DEFAULT */
    aeq a = SystemClock::elapsedRealtime;

    /** elapsedRealtime */
    long a();
}
