/*
 * Checks SimpleMediaDrmCallback against a local HTTP server that refuses every licence request and
 * answers provisioning requests. The licence tests follow the request that gets sent (method, URL,
 * body, headers and request modifiers) and check that the server's refusal comes back as an
 * IOException wrapping a DrmTodayException. The provisioning test uses a shadowed MediaDrm and
 * holds the server's first answer until a second request is queued. This shows that
 * ProvisioningManager sends only one request at a time. It also shows that the queued caller
 * completes without its own request.
 */
package com.branovex.android.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaDrm;
import android.os.Bundle;

import com.branovex.android.SdkConsts;
import com.branovex.android.network.RequestModifier;
import com.branovex.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import mivevan.ExoMediaDrm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimpleMediaDrmCallbackTest.ShadowCdm.class)
public class SimpleMediaDrmCallbackTest {

    /** The device's CDM: hands out a provisioning request for the test's server. */
    @Implements(MediaDrm.class)
    public static class ShadowCdm {
        /**
         * A static field, because Robolectric creates the shadow itself; the test has to set it
         * before any provisioning request is made.
         */
        static String provisioningUrl;

        @Implementation
        protected MediaDrm.ProvisionRequest getProvisionRequestNative(int certType, String certAuthority) {
            // Creates the request through reflection and sets its private fields, so the
            // provisioning payload and URL are known in advance.
            MediaDrm.ProvisionRequest request = ReflectionHelpers.callConstructor(MediaDrm.ProvisionRequest.class);
            ReflectionHelpers.setField(request, "mData", "signed-request-1".getBytes());
            ReflectionHelpers.setField(request, "mDefaultUrl", provisioningUrl);
            return request;
        }
    }

    /**
     * Blocks the server's provisioning answer until the test has queued a second request. Without
     * it, the first request could finish before the second call, and the queueing path would never
     * run.
     */
    private final CountDownLatch secondProvisioningQueued = new CountDownLatch(1);
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        // Routes by path: /provision waits, then succeeds; every other path gets a 403 whose body
        // maps to the concurrent session error.
        server = new LocalServer(request -> {
            if (request.uri.startsWith("/provision")) {
                try {
                    // The wait is capped at five seconds, so a test that never counts down still
                    // ends, just with a different result.
                    secondProvisioningQueued.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return new LocalServer.Reply(200, "provisioning-response");
            }
            // A licence server here never grants a licence.
            return new LocalServer.Reply(403, "Too many concurrent streams");
        });
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Each configuration carries an extra request parameter; the tests expect it to reach the
     * server as a header.
     */
    private DrmConfiguration configuration(String path, Drm drm) {
        Bundle parameters = new Bundle();
        parameters.putString("X-Custom", "custom-1");
        return new DrmConfiguration.Builder(server.url(path)).drm(drm).requestParameters(parameters).get();
    }

    /** Runs the licence request, which the local server refuses; the refusal reaches the caller. */
    private static void assertRefused(SimpleMediaDrmCallback callback, UUID uuid, ExoMediaDrm.KeyRequest request) {
        try {
            callback.executeKeyRequest(uuid, request);
            fail("a refused licence request must fail");
        } catch (Exception e) {
            // The callback has to surface an IOException, with the server's decoded refusal as its
            // cause.
            assertTrue(String.valueOf(e), e instanceof IOException);
            // The 403 body here maps to the session-limit code, the same mapping
            // DrmTodayExceptionTest checks.
            assertEquals(DrmTodayException.ERROR_TOO_MANY_CONCURRENT_SESSIONS, ((DrmTodayException) e.getCause()).getErrorCode());
        }
    }

    @Test
    public void licenceRequestsCarryTheHeadersAndGoThroughTheModifiers() throws IOException {
        RequestModifier addHeader = request -> {
            request.headers.put("X-Modified", "yes");
            return request;
        };
        // The modifier edits the request's headers in place and returns it, so its header must
        // appear in what the server receives.
        SimpleMediaDrmCallback widevine = new SimpleMediaDrmCallback(configuration("/licence", Drm.Widevine),
                Collections.singletonList(addHeader), null);

        // The key request has no URL of its own, so the configuration's /licence URL is used.
        assertRefused(widevine, SdkConsts.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest("challenge".getBytes(), null));
        // Requests are recorded in the order they arrive, so index 0 is the Widevine call and
        // index 1 the PlayReady call.
        LocalServer.Recorded sent = server.requests.get(0);
        assertEquals("POST", sent.method);
        assertEquals("/licence", sent.uri);
        assertArrayEquals("challenge".getBytes(), sent.body);
        // The header names are looked up with different letter case than they were sent with.
        assertEquals("application/octet-stream", sent.header("Content-type"));
        assertEquals("custom-1", sent.header("X-custom"));
        assertEquals("yes", sent.header("X-modified"));

        SimpleMediaDrmCallback playready = new SimpleMediaDrmCallback(configuration("/licence", Drm.Playready), null, null);
        // Here the key request carries its own URL, and it wins over the configuration's URL.
        assertRefused(playready, SdkConsts.PLAYREADY_UUID, new ExoMediaDrm.KeyRequest("<soap/>".getBytes(), server.url("/from-request")));
        sent = server.requests.get(1);
        assertEquals("/from-request", sent.uri);
        assertEquals("text/xml", sent.header("Content-type"));
        assertEquals("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense", sent.header("Soapaction"));

        int closedPort;
        // Binds a free loopback port and closes it right away, so nothing is listening there when
        // provisioning tries to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            // Calls executeProvisionRequest directly, without ProvisioningManager. The connection
            // failure has to come out as an IOException.
            new SimpleMediaDrmCallback(configuration("/licence", Drm.Widevine), null, null).executeProvisionRequest(
                    SdkConsts.WIDEVINE_UUID, new ExoMediaDrm.ProvisionRequest(new byte[1], "http://127.0.0.1:" + closedPort + "/provision?a=1"));
            fail("an unreachable provisioning server must fail");
        } catch (Exception e) {
            assertTrue(String.valueOf(e), e instanceof IOException);
        }
    }

    @Test
    public void provisioningRunsOneRequestAtATime() throws Exception {
        // The provisioning URL already has a query, so the signed request has to be added with
        // "&", as the recorded URI below shows.
        ShadowCdm.provisioningUrl = server.url("/provision?key=k1");
        // Robolectric applies ShadowCdm to this MediaDrm, so the provisioning request it creates
        // is the shadow's one.
        BranovexMediaDrm mediaDrm = BranovexMediaDrm.newInstance(SdkConsts.WIDEVINE_UUID);
        SimpleMediaDrmCallback callback = new SimpleMediaDrmCallback(configuration("/licence", Drm.Widevine), null, null);
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(2);
        // Stores either the response as text or the exception; results is synchronized because
        // callbacks may run on other threads.
        ProvisioningManager.ProvisionedCallback record = new ProvisioningManager.ProvisionedCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null payload is stored as null, which marks a caller that finished without
                // receiving the response itself.
                results.add(data == null ? null : new String((byte[]) data));
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                results.add(e);
                done.countDown();
            }
        };

        // True means this call started a request; the server holds it until the latch is released.
        assertTrue(ProvisioningManager.sendProvisionRequest(SdkConsts.WIDEVINE_UUID, mediaDrm, callback, record));
        // The second call, made while the first is still in flight, returns false: it is queued
        // and sends nothing.
        assertEquals(false, ProvisioningManager.sendProvisionRequest(SdkConsts.WIDEVINE_UUID, mediaDrm, callback, record));
        // Releases the held answer, but only after the second call is queued.
        secondProvisioningQueued.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals("provisioning-response", results.get(0));
        // The queued caller succeeds with null data instead of getting the response or an error.
        assertNull(results.get(1));
        // Only one HTTP request reached the server for both callers.
        assertEquals(1, server.requests.size());
        // The signed request from the shadow is sent as a query parameter, and the POST body is
        // empty.
        assertEquals("/provision?key=k1&signedRequest=signed-request-1", server.requests.get(0).uri);
        assertEquals("POST", server.requests.get(0).method);
        assertEquals(0, server.requests.get(0).body.length);

        // Requests sent back to back, as soon as the ones before are answered, get their answers.
        for (int i = 0; i < 150; i++) {
            // Fresh for every round, so a lost answer shows up in the round that lost it.
            CountDownLatch answered = new CountDownLatch(2);
            ProvisioningManager.ProvisionedCallback count = new ProvisioningManager.ProvisionedCallback() {
                @Override
                public void onSuccess(Object data) {
                    answered.countDown();
                }

                @Override
                public void onError(Exception e) {
                    answered.countDown();
                }
            };
            // The latch was already released, so these provisioning answers are not held back.
            // Each round therefore checks what happens when a new request arrives just as the last
            // one finishes.
            ProvisioningManager.sendProvisionRequest(SdkConsts.WIDEVINE_UUID, mediaDrm, callback, count);
            ProvisioningManager.sendProvisionRequest(SdkConsts.WIDEVINE_UUID, mediaDrm, callback, count);
            // Both callbacks of the round have to run within five seconds; if not, a request was
            // dropped between finishing one and queueing the next.
            assertTrue("requests " + i + " were lost", answered.await(5, TimeUnit.SECONDS));
        }
    }
}
