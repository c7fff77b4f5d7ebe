/*
 * Runs an in-process HTTP server for tests. The constructor binds the loopback address on a free
 * port and serves every path. Each request's body is read in full, and the request is appended to
 * the public requests list before the test's Handler is asked for the Reply. url() builds
 * addresses against the bound port, and close() stops the server. The requests list is filled on
 * the server's thread and read on the test's, and a CopyOnWriteArrayList lets both happen without
 * locking.
 */
package com.branovex.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on 127.0.0.1 (ephemeral port) for tests: records every request and answers each
 * with what the test's handler returns.
 */
public class LocalServer implements AutoCloseable {

    /**
     * Holds one captured request; the body is read in full before this is built, so it stays
     * available after the exchange closes.
     */
    public static final class Recorded {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Recorded(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.uri = exchange.getRequestURI().toString();
            // Keeps a reference to the exchange's own header map.
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }

        /**
         * Returns the first value sent for the header, or null when the header is absent.
         */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }

    /**
     * Holds a canned answer; a null or empty body makes the server send headers only.
     */
    public static final class Reply {
        final int status;
        final byte[] body;
        final String[] headers;

        /** headers: name, value, name, value... */
        public Reply(int status, String body, String... headers) {
            this.status = status;
            // getBytes() encodes with the platform default charset.
            this.body = body == null ? null : body.getBytes();
            this.headers = headers;
        }
    }

    public interface Handler {
        Reply handle(Recorded request);
    }

    public final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer(Handler handler) throws IOException {
        // Port 0 lets the system pick any free port, which url() reads back. Backlog 0 leaves the
        // queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Recorded request = new Recorded(exchange, readAll(exchange.getRequestBody()));
            requests.add(request);
            Reply reply = handler.handle(request);
            // Headers are read as name/value pairs; with an odd count the last name has no value
            // and is skipped, so length 3 adds only the first pair.
            for (int i = 0; i + 1 < reply.headers.length; i += 2) {
                exchange.getResponseHeaders().add(reply.headers[i], reply.headers[i + 1]);
            }
            boolean empty = reply.body == null || reply.body.length == 0;
            // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count
            // is announced and then written below.
            exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
            // Closes the exchange even when no body stream was opened.
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until end of stream; an empty request body gives an empty array, never null.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
