// Stand-in for the media engine's EventDispatcher (obfuscated name aev): holds listeners and sends events to them.
package mivevan;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

public final class aev<T> {
    private final CopyOnWriteArrayList<Pair<T>> listeners = new CopyOnWriteArrayList<>();

    /** addListener */
    public void a(Handler handler, T listener) {
        a(listener);
        listeners.add(new Pair<>(handler, listener));
    }

    /** removeListener */
    public void a(T listener) {
        for (Pair<T> pair : listeners) {
            if (pair.listener == listener) {
                // Pending posts still reach a listener removed later; the library marks removed
                // listeners released so they skip them.
                listeners.remove(pair);
            }
        }
    }

    /** dispatch: each listener gets the event on its handler. */
    public void a(aev.a<T> event) {
        for (Pair<T> pair : listeners) {
            pair.handler.post(() -> event.sendTo(pair.listener));
        }
    }

    private static final class Pair<T> {
        final Handler handler;
        final T listener;

        Pair(Handler handler, T listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }

    /** Event */
    public interface a<T> {
        void sendTo(T listener);
    }
}
