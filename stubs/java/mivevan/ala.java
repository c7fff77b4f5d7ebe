// Stand-in for the obfuscated socket.io engine Transport (io.socket.engineio.client.Transport):
// hands on to io.socket:socket.io-client.
package mivevan;

import io.socket.engineio.client.Transport;

public class ala extends akw {

    ala(Transport transport) {
        super(transport);
    }
}
