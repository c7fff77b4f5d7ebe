// Stand-in for the media engine's BaseMediaSource: holds a media source's event listeners.
package mivevan;

import android.os.Handler;

/** Holds the event listeners of a media source; the stand-in loads nothing, so its live edge is not known. */
public abstract class BaseMediaSource implements ye {
    protected final aev<yf> eventDispatcher = new aev<>();

    @Override
    public final void a(Handler handler, yf eventListener) {
        eventDispatcher.a(handler, eventListener);
    }

    @Override
    public long a(boolean current) {
        return C.TIME_UNSET;
    }
}
