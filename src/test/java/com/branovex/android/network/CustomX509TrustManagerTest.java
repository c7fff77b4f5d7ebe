/*
 * Checks that sources from DefaultDataSourceFactory trust an HTTPS server only when its
 * certificate is in PlayerSDK.SSL_KEY_STORE. Setup loads the server's PKCS12 key pair from a test
 * resource and serves TLS with it on a free localhost port, answering with an empty 200. The test
 * opens the same URL twice: once with a custom store holding that certificate, and once with the
 * store cleared.
 */
package com.branovex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.branovex.android.PlayerSDK;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivevan.aea;
import mivevan.aed;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

@RunWith(RobolectricTestRunner.class)
public class CustomX509TrustManagerTest {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private KeyStore serverKeys;
    private HttpsServer server;

    @Before
    public void startServer() throws Exception {
        serverKeys = KeyStore.getInstance("PKCS12");
        // The resource is found relative to this class's package. The same store later supplies
        // the certificate under alias local, so the server and the trusted store share one
        // certificate.
        try (InputStream in = getClass().getResourceAsStream("local-server.p12")) {
            serverKeys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port; open() reads the actual port back from
        // getAddress.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", exchange -> {
            // A length of -1 sends headers with no body, which is why a successful open is
            // expected to report 0.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a new source on every call, so nothing from the first open carries into the second.
     * It returns what open reported and closes the source even when open throws.
     */
    private long open() throws Exception {
        aea source = new DefaultDataSourceFactory(RuntimeEnvironment.getApplication()).createDataSource();
        try {
            return source.open(new aed(Uri.parse("https://127.0.0.1:" + server.getAddress().getPort() + "/")));
        } finally {
            source.close();
        }
    }

    @Test
    public void aServerSignedByTheSdkKeyStoreIsTrustedOthersAreNot() throws Exception {
        KeyStore custom = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty store, which must happen before
        // setCertificateEntry can be called.
        custom.load(null, null);
        custom.setCertificateEntry("local", serverKeys.getCertificate("local"));

        // SSL_KEY_STORE is a static shared across tests. Resetting it in finally keeps a failed
        // assertion from leaving it set for the second open below.
        PlayerSDK.SSL_KEY_STORE = custom;
        try {
            assertEquals(0, open());
        } finally {
            PlayerSDK.SSL_KEY_STORE = null;
        }

        try {
            open();
            fail("a self-signed server must not pass the system trust store");
        } catch (IOException e) {
            // The handshake failure is not thrown directly; it arrives as the cause of an
            // IOException.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SSLHandshakeException);
        }
    }
}
