/*
 * Checks how the licence callbacks build their requests and read the replies, against a
 * LocalServer. The handler picks a reply from the URI: a URI containing revoked gets a 200 with an
 * x-dt-resp-code header, the cenc path gets JSON listing one supported key id, and anything else
 * gets 412 with a text body. configuration points a DrmTodayConfiguration at that server with
 * fixed session, merchant, asset and request ids, so only the DRM and the user id vary between
 * tests.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.util.Base64;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmUtils;
import com.branovex.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mivevan.sd;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DrmTodayCallbacksTest {

    private static final UUID KID = UUID.fromString("12345678-9abc-def0-1234-56789abcdef0");
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        // The key id's bytes are Base64-encoded into the reply, so the test can check that the
        // callback decodes them back to the same UUID.
        String kid = Base64.encodeToString(DrmUtils.getBytes(KID), Base64.NO_WRAP);
        server = new LocalServer(request -> {
            if (request.uri.contains("revoked")) {
                // Reached when the user id is revoked, since the user id becomes part of the
                // request URI. The callback maps this header value to
                // ERROR_WIDEVINE_DEV_CERTIFICATE_REVOKED.
                return new LocalServer.Reply(200, "{}", "x-dt-resp-code", "40001");
            }
            if (request.uri.startsWith("/license-proxy-widevine/cenc/")) {
                return new LocalServer.Reply(200, "{\"supported_tracks\":[{\"key_id\":\"" + kid + "\",\"type\":\"SD\"}]}");
            }
            // The playready test shows that this status becomes ERROR_INVALID_REQUEST and the body
            // becomes the exception message.
            return new LocalServer.Reply(412, "Merchant not found");
        });
    }

    @After
    public void stopServer() {
        server.close();
    }

    private DrmTodayConfiguration configuration(Drm drm, String userId) {
        return (DrmTodayConfiguration) new DrmTodayConfiguration.Builder(server.url("/"), userId, "session-1", "merchant-1")
                .assetId("asset-1").requestId("request-1").drm(drm).get();
    }

    @Test
    public void widevineRequestIsBuiltAndItsReplyRead() {
        WidevineDrmTodayCallback callback = new WidevineDrmTodayCallback(configuration(Drm.Widevine, "user-1"), null, null);
        try {
            // The reply lists key ids but carries no licence, so executeKeyRequest throws with
            // error code 0. It still records the supported key ids and the server date.
            callback.executeKeyRequest(SdkConsts.WIDEVINE_UUID, new sd.a("challenge".getBytes(), null));
            fail("a reply without a licence is an error");
        } catch (DrmTodayException e) {
            assertEquals(0, e.getErrorCode());
        }
        LocalServer.Recorded sent = server.requests.get(0);
        Uri uri = Uri.parse(sent.uri);
        assertEquals("/license-proxy-widevine/cenc/", uri.getPath());
        // The challenge bytes are sent unchanged as the request body.
        assertArrayEquals("challenge".getBytes(), sent.body);
        assertEquals(Collections.singletonList(KID), callback.getSupportedKeyIdsForLastRequest());
        // The server's Date header, read to the second
        assertTrue(Math.abs(System.currentTimeMillis() - callback.getServerDateForLastRequest()) < 60_000);

        try {
            // A separate callback with user id revoked; the first callback's last-request state is
            // not touched.
            new WidevineDrmTodayCallback(configuration(Drm.Widevine, "revoked"), null, null)
                    .executeKeyRequest(SdkConsts.WIDEVINE_UUID, new sd.a(new byte[1], null));
            fail("a revoked device certificate is an error");
        } catch (DrmTodayException e) {
            assertEquals(DrmTodayException.ERROR_WIDEVINE_DEV_CERTIFICATE_REVOKED, e.getErrorCode());
        }
    }

    @Test
    public void playreadyRequestIsBuiltAndAServerRefusalMapped() {
        // The same helper with Drm.Playready; the path asserted below comes from the DRM choice,
        // not from the configured URL.
        PlayreadyDrmTodayCallback callback = new PlayreadyDrmTodayCallback(configuration(Drm.Playready, "user-1"), null, null);
        try {
            callback.executeKeyRequest(SdkConsts.PLAYREADY_UUID, new sd.a("<challenge/>".getBytes(), null));
            fail("a refused request is an error");
        } catch (DrmTodayException e) {
            assertEquals(DrmTodayException.ERROR_INVALID_REQUEST, e.getErrorCode());
            assertEquals("Merchant not found", e.getMessage());
        }
        LocalServer.Recorded sent = server.requests.get(0);
        // This path differs from the cenc path, which is why it falls through to the 412 branch of
        // the handler.
        assertEquals("/license-proxy-headerauth/drmtoday/RightsManager.asmx", Uri.parse(sent.uri).getPath());
    }
}
