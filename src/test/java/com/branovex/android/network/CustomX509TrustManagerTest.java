package com.branovex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

public class CustomX509TrustManagerTest {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private KeyStore serverKeys;
    private HttpsServer server;

    @Before
    public void startServer() throws Exception {
        serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("local-server.p12")) {
            serverKeys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private int get(SSLSocketFactory factory) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection)
                new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
        connection.setSSLSocketFactory(factory);
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void aServerSignedByTheCustomStoreIsTrustedOthersAreNot() throws Exception {
        KeyStore custom = KeyStore.getInstance(KeyStore.getDefaultType());
        custom.load(null, null);
        custom.setCertificateEntry("local", serverKeys.getCertificate("local"));

        assertEquals(204, get(CustomX509TrustManager.createSSLSocketFactory(custom)));

        try {
            get(CustomX509TrustManager.createSSLSocketFactory(null));
            fail("a self-signed server must not pass the system trust store");
        } catch (SSLHandshakeException expected) {
        }
    }
}
