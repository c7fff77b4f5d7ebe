// Stand-in for the support library's LocalBroadcastManager (obfuscated as me): one instance per
// application; a(receiver, filter) registers, a(receiver) unregisters, a(intent) sends the intent
// to every registered receiver whose filter matches it, delivered on the main thread.
package mivevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class me {

    private static me instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private me(Context context) {
        this.context = context;
    }

    public static synchronized me a(Context context) {
        if (instance == null) {
            instance = new me(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        List<IntentFilter> filters = receivers.get(receiver);
        if (filters == null) {
            filters = new ArrayList<>();
            receivers.put(receiver, filters);
        }
        filters.add(filter);
    }

    public synchronized void a(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized boolean a(final Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "me") >= 0) {
                    matching.add(entry.getKey());
                    break;
                }
            }
        }
        for (final BroadcastReceiver receiver : matching) {
            handler.post(() -> receiver.onReceive(context, intent));
        }
        return !matching.isEmpty();
    }
}
