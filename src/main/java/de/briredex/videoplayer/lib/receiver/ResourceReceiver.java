/*
 * Turns language and theme download broadcasts into calls on registered listeners. The listener
 * list is static, so every instance of this receiver shares it and it lasts until callbacks are
 * removed.
 */
package de.briredex.videoplayer.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ResourceReceiver extends BroadcastReceiver
{
    public interface Callback
    {
        public void resourceFileDownloaded();

        public void themeFileDownloaded();
    }
    public static final String ACTION_LANGUAGE_RECEIVED = "action_langauge_received";
    public static final String ACTION_THEME_RECEIVED = "action_theme_received";
    private static ArrayList<Callback> callbacksList = new ArrayList<>();


    public void addCallBack(Callback cl)
    {
        // Skips a listener that is already present by equals, so adding it twice does not make it
        // fire twice.
        if (!callbacksList.contains(cl))
        {
            callbacksList.add(cl);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The language action calls resourceFileDownloaded and the theme action calls
        // themeFileDownloaded on each listener in order; other actions do nothing.
        if (intent.getAction().compareTo(ACTION_LANGUAGE_RECEIVED) == 0)
        {

            for (Callback cl : callbacksList)
                cl.resourceFileDownloaded();
        }else if (intent.getAction().compareTo(ACTION_THEME_RECEIVED) == 0){
            for (Callback cl : callbacksList)
                cl.themeFileDownloaded();
        }
    }

    public void removeCallback(Callback cb)
    {
        callbacksList.remove(cb);
    }
}
