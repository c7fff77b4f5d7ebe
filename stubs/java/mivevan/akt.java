// Stand-in for the obfuscated socket.io Socket (io.socket.client.Socket):
// hands on to io.socket:socket.io-client.
package mivevan;

import io.socket.client.Socket;

public class akt extends akw {

    private final Socket socket;

    akt(Socket socket) {
        super(socket);
        this.socket = socket;
    }

    /** Socket.connect(). */
    public akt b_3() {
        socket.connect();
        return this;
    }

    /** Socket.disconnect(). */
    public akt d_2() {
        socket.disconnect();
        return this;
    }

    /** Socket.io(): the socket's Manager. */
    public akw a_6() {
        return new akr(socket.io());
    }
}
