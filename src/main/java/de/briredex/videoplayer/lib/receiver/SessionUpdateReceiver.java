/*
 * Forwards session error broadcasts, either a voucher update error or an invalid request, to
 * listeners kept in a static list shared by all instances of this receiver.
 */
package de.briredex.videoplayer.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class SessionUpdateReceiver extends BroadcastReceiver
{

    private static ArrayList<Callback> callbacksList = new ArrayList<>();
    public static final String ACTION_VOUCHER_UPDATE_ERROR = "action_voucher_in_use";
    public static final String ACTION_INVALID_REQUEST = "action_invalid_request";

    public interface Callback
    {
        public void voucherUpdateError(String errorCode);
        public void invalidRequest();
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
        // Each listener is called in the order it was added, and actions other than the two
        // constants are ignored.
        if (intent.getAction().compareTo(ACTION_VOUCHER_UPDATE_ERROR) == 0)
        {

            // The error code is read from the "error_code_key" extra and is null if the sender did
            // not include it; every listener gets the same value.
            for (Callback cl : callbacksList)
                cl.voucherUpdateError(intent.getStringExtra("error_code_key"));
        }else if (intent.getAction().compareTo(ACTION_INVALID_REQUEST) == 0) {

            for (Callback cl : callbacksList)
                cl.invalidRequest();
        }
    }

    public void removeCallback(Callback cb)
    {
        callbacksList.remove(cb);
    }
}
