// Stand-in for the app-side LocalBroadcasts helper (readable name of the local broadcast manager):
// hands registerReceiver / unregisterReceiver on to the LocalBroadcastManager stand-in me.
package mivevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class LocalBroadcasts {

    private final me manager;

    private LocalBroadcasts(me manager) {
        this.manager = manager;
    }

    public static LocalBroadcasts getInstance(Context context) {
        return new LocalBroadcasts(me.a(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.a(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.a(receiver);
    }
}
