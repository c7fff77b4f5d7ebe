/*
 * Checks the HTTP source built by DefaultHttpDataSourceBuilder against a local server, covering
 * how it follows redirects and which read timeout each request type gets. Each test gets a fresh
 * LocalServer, whose handler picks a reply by path prefix, and the server is closed afterwards.
 * The server records every request in arrival order, so a test can assert on each hop's exact URI
 * and headers. The static read helper is also used by DataSourcesTest: it drains a source opened
 * on a URL and always closes it.
 */
package com.branovex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.branovex.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mivevan.aea;
import mivevan.aed;
import mivevan.aei;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomHttpDataSourceTest {

    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        // The handler chains /first to /deep/second and then to the relative media?x=1, so both
        // absolute and relative Location values get resolved. /ftp redirects to another scheme.
        // /slow sleeps one second and then falls through to the normal 200 reply; that delay is
        // longer than the 200 ms segment timeout used below but shorter than the 5000 ms manifest
        // timeout.
        server = new LocalServer(request -> {
            if (request.uri.startsWith("/first")) {
                return new LocalServer.Reply(308, null, "Location", "/deep/second");
            }
            if (request.uri.startsWith("/deep/second")) {
                return new LocalServer.Reply(308, null, "Location", "media?x=1");
            }
            if (request.uri.startsWith("/ftp")) {
                return new LocalServer.Reply(308, null, "Location", "ftp://127.0.0.1/media");
            }
            if (request.uri.startsWith("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            return new LocalServer.Reply(200, "media-bytes");
        });
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Opens the source, copies 1024-byte chunks until read returns -1, and closes it in finally,
     * so a failing open or read still releases the source before the exception propagates.
     */
    static byte[] read(aea source, String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.open(new aed(Uri.parse(url)));
            byte[] buffer = new byte[1024];
            int n;
            while ((n = source.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            source.close();
        }
        return out.toByteArray();
    }

    @Test
    public void redirectsAreFollowedWithTheQueryParameters() throws IOException {
        // The singleton map becomes a query parameter, and the recorded URIs show it is appended
        // on every hop, after any query the target already carries.
        aei source = new DefaultHttpDataSourceBuilder().get("test-agent", Collections.singletonMap("token", "t1"),
                null, new NetworkConfiguration(), Request.DATA_TYPE_SEGMENT);

        assertEquals("media-bytes", new String(read(source, server.url("/first"))));
        // Index 0 is the first request and indexes 1 and 2 are the two redirect targets. Each hop
        // carries token=t1 again, so the parameter is re-added rather than inherited from the
        // previous URL.
        assertEquals("/first?token=t1", server.requests.get(0).uri);
        assertEquals("/deep/second?token=t1", server.requests.get(1).uri);
        // a relative Location is resolved against the request that got it
        assertEquals("/deep/media?x=1&token=t1", server.requests.get(2).uri);
        // The user agent given to get is still sent on the last hop, not only on the first
        // request.
        assertEquals("test-agent", server.requests.get(2).header("User-agent"));

        try {
            // The same source is opened again after its earlier close. A redirect to an ftp URL
            // must end the open with aei.b, whose message starts with the asserted prefix.
            read(source, server.url("/ftp"));
            fail("a redirect to another protocol must fail");
        } catch (aei.b e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to connect to"));
        }
    }

    @Test
    public void eachRequestTypeGetsItsTimeouts() throws IOException {
        // Only the manifest timeout is raised to 5000 ms; the 200 ms readTimeoutMs is what the
        // segment request below ends up with.
        NetworkConfiguration configuration = new NetworkConfiguration.Builder()
                .readTimeoutMs(200).manifestReadTimeoutMs(5000).get();
        DefaultHttpDataSourceBuilder builder = new DefaultHttpDataSourceBuilder();

        // The manifest request waits out the one-second sleep under its 5000 ms timeout and
        // returns the full body.
        assertEquals("media-bytes", new String(read(builder.get("ua", null, null, configuration, Request.DATA_TYPE_MANIFEST),
                server.url("/slow"))));
        try {
            read(builder.get("ua", null, null, configuration, Request.DATA_TYPE_SEGMENT), server.url("/slow"));
            fail("the segment read timeout must end the request");
        } catch (aei.b e) {
            // The timeout arrives wrapped: the SocketTimeoutException is the cause of aei.b, not
            // the thrown exception itself.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
        }
        // No licence timeout was set on the builder, so that type falls back to
        // DEFAULT_DRM_READ_TIMEOUT_MILLIS rather than to the 200 ms read timeout.
        assertEquals(NetworkConfiguration.DEFAULT_DRM_READ_TIMEOUT_MILLIS, configuration.readTimeoutMs(Request.DATA_TYPE_DRM_LICENSE));
    }
}
