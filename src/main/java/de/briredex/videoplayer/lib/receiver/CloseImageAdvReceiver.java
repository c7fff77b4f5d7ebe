/*
 * Relays a close-advertisement broadcast to registered listeners through a static list shared by
 * every receiver instance. A callback added through one instance therefore also hears broadcasts
 * delivered to another.
 */
package de.briredex.videoplayer.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class CloseImageAdvReceiver extends BroadcastReceiver
{
    private static ArrayList<Callback> callbacksList = new ArrayList<>();
    public static final String ACTION_CLOSE_ADV = "action_close_adv";

    public interface Callback
    {
        public void closeAdvertisement();
    }

    public void addCallBack(Callback cl)
    {
        if (!callbacksList.contains(cl))
        {
            callbacksList.add(cl);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any action other than ACTION_CLOSE_ADV is ignored, and listeners run in the order they
        // were added.
        if (intent.getAction().compareTo(ACTION_CLOSE_ADV) == 0)
        {

            for (Callback cl : callbacksList)
                cl.closeAdvertisement();
        }
    }

    public void removeCallback(Callback cb)
    {
        callbacksList.remove(cb);
    }
}
