// Stand-in for the obfuscated socket.io Emitter (io.socket.emitter.Emitter; a = Emitter.Listener):
// hands on to io.socket:socket.io-client.
package mivevan;

import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

public class akw {

    final Emitter emitter;

    akw(Emitter emitter) {
        this.emitter = emitter;
    }

    /** Emitter.on: a Transport argument reaches the listener as {@link ala}. */
    public akw a(String event, final a listener) {
        emitter.on(event, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Object[] out = args.clone();
                for (int i = 0; i < out.length; i++) {
                    if (out[i] instanceof Transport)
                        out[i] = new ala((Transport) out[i]);
                }
                listener.call(out);
            }
        });
        return this;
    }

    /** Emitter.Listener. */
    public interface a {
        void call(Object... args);
    }
}
