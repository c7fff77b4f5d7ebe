// Stand-in for the media engine's DrmSessionManager (obfuscated name sb).
package mivevan;

import android.os.Looper;

public interface sb<T> {
    boolean canAcquireSession(rz drmInitData);

    sa<T> acquireSession(Looper playbackLooper, rz drmInitData);

    void releaseSession(sa<T> drmSession);
}
