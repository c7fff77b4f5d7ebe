// Stand-in for the obfuscated socket.io IO (io.socket.client.IO; a = IO.Options):
// hands on to io.socket:socket.io-client.
package mivevan;

import io.socket.client.IO;

import java.net.URISyntaxException;

public class akq {

    /** IO.socket(uri, options). */
    public static akt a(String uri, a options) throws URISyntaxException {
        return new akt(IO.socket(uri, options.options()));
    }

    /** IO.Options: a = forceNew, d = path. */
    public static class a {
        public boolean a;
        public String d;

        IO.Options options() {
            IO.Options options = new IO.Options();
            options.forceNew = a;
            options.path = d;
            return options;
        }
    }
}
