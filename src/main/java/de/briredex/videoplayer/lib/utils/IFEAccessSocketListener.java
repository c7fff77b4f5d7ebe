/*
 * Keeps one shared Socket.IO connection to the "/internet" namespace of a CAS host read from
 * Config. It turns the JSON received on "connect" and "message" events into an ifeAccess boolean
 * for the registered IFEAccessListener. The expected order is getInstance, then
 * setIFEAccessListener, then startListeningEvent with the client id, which adds a session cookie
 * to every transport request and connects. When the "ife_access_enabled_key" setting is false, no
 * socket is built, and the start and stop methods do nothing.
 */
package de.briredex.videoplayer.lib.utils;

import android.content.Context;
import android.util.Log;

import de.briredex.videoplayer.lib.listener.IFEAccessListener;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IFEAccessSocketListener {

    private static final String LOG_TITLE = "IFE_ACCESS_LISTENER";
    /**
     * Used only when the CAS domain equals the base domain; a separate CAS host keeps the
     * library's default path.
     */
    private String LOG_API_URL = "/cas/socket.io";
    private String NAMESPACE_URL = "/internet";

    private Socket socket;
    /**
     * The shared instance. reset swaps in a new object, so any caller still holding the old
     * reference keeps a disconnected socket.
     */
    private static IFEAccessSocketListener ifeAccessSocketListener;
    private IFEAccessListener listener;

    public static IFEAccessSocketListener getInstance(Context context) {
        if (ifeAccessSocketListener == null) {
            ifeAccessSocketListener = new IFEAccessSocketListener(context);
        }
        return ifeAccessSocketListener;
    }

    private IFEAccessSocketListener(Context context) {
        if(Config.getInstance(context).getBoolean("ife_access_enabled_key", true)) {
            // Looks up the base URL from DOMAIN_NAME_KEY, then from "domain_constant_key", then
            // falls back to the literal default.
            String baseurl = Config.getInstance(context).getString(AppConstants.DOMAIN_NAME_KEY, Config.getInstance(context).getString("domain_constant_key", "https://www.inflight-portal.example"));
            String casDomain = Config.getInstance(context).getString("cas_domain_key", baseurl);

            try {
                IO.Options configurations = new IO.Options();
                configurations.forceNew = true;
                if (casDomain.equalsIgnoreCase(baseurl))
                    configurations.path = LOG_API_URL;

                Log.i(LOG_TITLE, "IFE Access socket url: " + casDomain);
                // forceNew gives this instance its own Manager rather than a shared cached
                // connection. The socket is bound to NAMESPACE_URL on that Manager.
                socket = new Manager(new URI(casDomain), configurations).socket(NAMESPACE_URL);
            } catch (URISyntaxException e) {
                Log.i(LOG_TITLE, e.toString());
            }

            initSocketEvents();
        }
    }

    /**
     * Disconnects the current socket and builds a new shared instance that reads Config again. The
     * new instance starts with no listener, so setIFEAccessListener and startListeningEvent must
     * be called again on the object getInstance now returns.
     */
    public void reset(Context context) {
        stopListeningEvent();
        ifeAccessSocketListener = new IFEAccessSocketListener(context);
    }

    /**
     * The clientId goes into a "cassession" cookie. Each call registers one more transport handler
     * on the Manager before connecting.
     */
    public void startListeningEvent(final String clientId) {
        if (socket != null) {
            // attach the session cookie to every transport request
            socket.io().on("transport", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // A transport event fires for each transport the Manager creates, such as
                    // polling and a later websocket upgrade, so each one gets the cookie header.
                    Transport transport = (Transport) args[0];

                    transport.on("requestHeaders", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                            // put replaces any Cookie header already in the request.
                            headers.put("Cookie", Arrays.<String>asList("cassession=" + clientId + "; Path=/;"));
                        }
                    });
                }
            });
            socket.connect();
        }
    }

    public void setIFEAccessListener(IFEAccessListener listener) {
        this.listener = listener;
    }

    /**
     * getIFEValue reads the "ifeAccess" key. A payload without it, or one that is not JSON, throws
     * inside this socket event callback, and the listener is not called.
     */
    private void ifeValueReceived(String ifeJson) {
        boolean value = JsonUtils.getIFEValue(ifeJson);
        Log.i(LOG_TITLE, "IFE ifeAccess value: " + value);
        if (listener != null) {
            listener.ifeAccessStateReceived(value);
        }
    }

    private void initSocketEvents() {
        if (socket != null) {
            // Each connect argument is treated as a JSON payload. For example, {"ifeAccess":true}
            // reaches the listener as true.
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(LOG_TITLE, "IFE Socket connected args: " + args + " " + (args != null ? args.length : 0));
                    if (args != null && args.length > 0) {
                        for (Object object : args) {
                            Log.i(LOG_TITLE, "IFE Value: " + object);
                            ifeValueReceived(object.toString());
                        }
                    }
                }
            });
            socket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(LOG_TITLE, "IFE Message event recieved");
                    if (args != null && args.length > 0) {
                        for (Object object : args) {
                            Log.i(LOG_TITLE, "IFE Value: " + object);
                            ifeValueReceived(object.toString());
                        }
                    }
                }
            });
            // Disconnect and error events are only logged; they do not notify the listener.
            socket.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(LOG_TITLE, "IFE Socket disconnected");
                }
            });

            socket.on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(LOG_TITLE, "IFE Socket Error");
                    for (Object arg : args) {
                        Log.i(LOG_TITLE, "IFE error: " + arg);
                    }
                }
            });

            socket.on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(LOG_TITLE, "IFE Socket connection error");
                    for (Object arg : args) {
                        Log.i(LOG_TITLE, "IFE error: " + arg);
                    }
                }
            });

        }
    }

    /**
     * Only disconnects; the instance stays the shared one, and its event handlers remain
     * registered.
     */
    public void stopListeningEvent() {
        if (socket != null) {
            socket.disconnect();
        }
    }
}
