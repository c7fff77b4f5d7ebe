// Stand-in for the obfuscated socket.io Manager (io.socket.client.Manager):
// hands on to io.socket:socket.io-client.
package mivevan;

import io.socket.client.Manager;

import java.net.URI;

public class akr extends akw {

    private final Manager manager;

    public akr(URI uri, akq.a options) {
        this(new Manager(uri, options.options()));
    }

    akr(Manager manager) {
        super(manager);
        this.manager = manager;
    }

    /** Manager.socket(namespace). */
    public akt a_9(String namespace) {
        return new akt(manager.socket(namespace));
    }
}
