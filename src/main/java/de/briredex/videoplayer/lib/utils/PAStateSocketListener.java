/*
 * Keeps one shared Socket.IO connection to a PA host read from Config. It forwards the boolean
 * "pa" value from "connect" and "pa" event payloads to the registered PAStateListener. All
 * handlers are registered in the constructor, and startListeningPAEvent connects. Payloads that
 * fail to parse are logged and dropped without notifying the listener.
 */
package de.briredex.videoplayer.lib.utils;

import android.content.Context;
import android.util.Log;

import de.briredex.videoplayer.lib.listener.PAStateListener;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class PAStateSocketListener {

    private static final String LOG_TITLE = "PA_STATE_LISTENER";
    private String LOG_API_URL = "/fapi/v2/socket.io";

    private Socket socket;
    private static PAStateSocketListener paStateSocketListener;
    private PAStateListener listener;

    public static PAStateSocketListener getInstance(Context context) {
        if (paStateSocketListener == null) {
            paStateSocketListener = new PAStateSocketListener(context);
        }
        return paStateSocketListener;
    }

    private PAStateSocketListener(Context context) {
        // The base URL comes from "pa_constant_key" with a literal default. The PA domain defaults
        // to that base URL when "pa_domain_key" is unset.
        String baseurl = Config.getInstance(context).getString("pa_constant_key", "https://www.inflight-portal.example");
        String paDomain = Config.getInstance(context).getString("pa_domain_key", baseurl);

        Log.i(LOG_TITLE,"pa socket url: "+ paDomain);

        try {
            IO.Options configurations = new IO.Options();
            configurations.forceNew = true;
            // The custom socket path applies only when the PA domain equals the base URL;
            // otherwise the library's default path is used.
            if (paDomain.equalsIgnoreCase(baseurl))
                configurations.path = LOG_API_URL;

            // forceNew makes IO.socket create its own Manager instead of reusing a cached one for
            // the same host.
            socket = IO.socket(paDomain,configurations);
        } catch (URISyntaxException e) {
        }

        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i(LOG_TITLE,"Socket connected");

                // Each non-null argument is cast to String, so a payload delivered as any other
                // type throws ClassCastException.
                if(args != null && args.length > 0)
                {
                    for(Object object: args) {
                        Log.i(LOG_TITLE, "Value: " + object);
                        if(object != null)
                            paValueReceived((String) object);
                    }
                }
            }
        });
        // For example, a "pa" event carrying {"pa":false} calls paStateReceived(false).
        socket.on("pa", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                if(args != null && args.length > 0)
                {
                    for(Object object: args) {
                        Log.i(LOG_TITLE, "Value: " + object);
                        if(object != null)
                            paValueReceived((String) object);
                    }
                }
            }
        });
        // Disconnect and error events are only logged.
        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i(LOG_TITLE,"Socket disconnected");
            }
        });
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i(LOG_TITLE,"PA Socket connection error");
                for (Object arg :args){
                    Log.i(LOG_TITLE,"PA error: " + arg);
                }
            }
        });


        socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i(LOG_TITLE,"PA Socket Error");
                for (Object arg :args){
                    Log.i(LOG_TITLE,"PA error: " + arg);
                }
            }
        });

    }

    /**
     * Disconnects and replaces the shared instance, which rereads Config. The new instance has no
     * listener, so setPAStateListener must be called again on the object getInstance returns.
     */
    public void reset(Context context) {
        stopListeningPAEvent();
        paStateSocketListener = new PAStateSocketListener(context);
    }

    public void startListeningPAEvent() {
        socket.connect();
    }

    public void setPAStateListener(PAStateListener listener) {
        this.listener = listener;
    }

    /**
     * A parse failure, such as a missing "pa" key, prints the stack trace, and the listener is not
     * called for that payload.
     */
    private void paValueReceived(String jsonTobeParsed) {
        try {
            boolean value = JsonUtils.getPAValue(jsonTobeParsed);
            if(listener != null) {
                listener.paStateReceived(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects but keeps this object as the shared instance with its handlers registered.
     */
    public void stopListeningPAEvent() {
        socket.disconnect();
    }
}
