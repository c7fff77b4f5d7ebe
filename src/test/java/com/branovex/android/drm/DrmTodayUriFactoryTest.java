/*
 * Checks how DrmTodayUriFactory builds the DRMtoday licence request: the query parameters taken
 * from the configuration, and the headers added by appendRequestProperties. It shows that
 * PlayReady and Widevine differ in content type and SOAPAction. It also shows that an asset ID or
 * auth token that is empty or missing is left out, and that the generated drmTime has the expected
 * format.
 */
package com.branovex.android.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrmTodayUriFactoryTest {

    /**
     * Builds a configuration with a request ID for the log parameter and no variant, so the
     * variant never shows up in the expected URIs.
     */
    private static DrmTodayConfiguration configuration(Drm drm, String assetId, String authToken) {
        return (DrmTodayConfiguration) new DrmTodayConfiguration.Builder("http://127.0.0.1:9/", "user-1", "session-1", "merchant-1")
                .assetId(assetId).variantId(null).requestId("request-1").authToken(authToken)
                .drm(drm).get();
    }

    @Test
    public void licenceUrlAndHeadersCarryTheConfiguration() {
        DrmTodayConfiguration playready = configuration(Drm.Playready, "asset-1", "token-1");
        // The drmTime argument is copied into the query as given. Parameters appear in this order:
        // logRequestId, sessionId, userId, drmTime, then assetId.
        Uri uri = DrmTodayUriFactory.createLicenseUri(playready, "20240101T120000.000Z").build();
        assertEquals("http://127.0.0.1:9/?logRequestId=request-1&sessionId=session-1&userId=user-1"
                + "&drmTime=20240101T120000.000Z&assetId=asset-1", uri.toString());

        Map<String, String> headers = new HashMap<>();
        DrmTodayUriFactory.appendRequestProperties(playready, headers);
        // dt-custom-data is Base64 of a JSON object holding userId, sessionId and merchant, in
        // that order.
        assertEquals("{\"userId\":\"user-1\",\"sessionId\":\"session-1\",\"merchant\":\"merchant-1\"}",
                new String(Base64.decode(headers.get("dt-custom-data"), Base64.DEFAULT)));
        assertEquals("token-1", headers.get("x-dt-auth-token"));
        assertEquals("text/xml", headers.get("Content-Type"));
        assertEquals("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense", headers.get("SOAPAction"));

        // An empty asset ID and a null token are treated as absent: no assetId parameter and no
        // auth token header. Widevine also drops the SOAPAction header and switches to
        // octet-stream.
        DrmTodayConfiguration widevine = configuration(Drm.Widevine, "", null);
        assertEquals("http://127.0.0.1:9/?logRequestId=request-1&sessionId=session-1&userId=user-1&drmTime=t",
                DrmTodayUriFactory.createLicenseUri(widevine, "t").build().toString());
        headers.clear();
        DrmTodayUriFactory.appendRequestProperties(widevine, headers);
        assertEquals("application/octet-stream", headers.get("Content-Type"));
        assertFalse(headers.containsKey("SOAPAction"));
        assertFalse(headers.containsKey("x-dt-auth-token"));
    }

    @Test
    public void theTimestampIsUtcInTheDrmTodayFormat() {
        // Without a drmTime argument, the factory fills in the current time itself.
        String drmTime = DrmTodayUriFactory.createLicenseUri(configuration(Drm.Widevine, null, null)).build()
                .getQueryParameter("drmTime");
        // Only the shape is checked: eight digits, T, six digits, a dot, three digits, Z. The time
        // zone itself is not verified.
        assertTrue(drmTime, drmTime.matches("\\d{8}T\\d{6}\\.\\d{3}Z"));
    }
}
