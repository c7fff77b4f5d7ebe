/*
 * Checks how DrmTodayException turns a licence server answer into an error code and a message. It
 * covers the HTTP status, the response body (plain text or an Error element with an errorMessage
 * attribute), the x-dt-error-message header and the x-dt-resp-code header. The cases pin which
 * body texts override a status, and which answers produce no exception.
 */
package com.branovex.android.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrmTodayExceptionTest {

    /**
     * Passes null headers, so these cases depend only on status and body.
     */
    private static DrmTodayException create(int status, String body) {
        return DrmTodayException.create(status, body, null);
    }

    @Test
    public void statusAndBodyMapToErrorCodes() {
        assertEquals(DrmTodayException.ERROR_INVALID_REQUEST, create(412, "x").getErrorCode());
        assertEquals("The request was invalid", create(412, "x").getMessage());
        // A body mentioning a missing merchant keeps the 412 code but replaces the default
        // message.
        assertEquals("Merchant not found", create(412, "Could not find merchant").getMessage());
        assertEquals(DrmTodayException.ERROR_KEY_NOT_FOUND, create(404, null).getErrorCode());
        // A 204 with no body counts as a missing key, just like a 404.
        assertEquals(DrmTodayException.ERROR_KEY_NOT_FOUND, create(204, null).getErrorCode());
        assertEquals(DrmTodayException.ERROR_NOT_AUTHORIZED, create(403, "denied").getErrorCode());
        // With 403, the body decides: "denied" means not authorized, while a body about too many
        // concurrent streams picks the session-limit code.
        assertEquals(DrmTodayException.ERROR_TOO_MANY_CONCURRENT_SESSIONS,
                create(403, "Too many concurrent streams for user").getErrorCode());

        // The errorMessage attribute becomes the message. For status 400, a message about missing
        // asset IDs turns the code into key not found.
        DrmTodayException missingAsset = create(400, "<Error errorMessage=\"Missing assetIds: a1\"/>");
        assertEquals(DrmTodayException.ERROR_KEY_NOT_FOUND, missingAsset.getErrorCode());
        assertEquals("Missing assetIds: a1", missingAsset.getMessage());
        DrmTodayException other = create(500, "<Error errorMessage=\"Backend down\"/>");
        assertEquals(DrmTodayException.ERROR_UNKNOWN, other.getErrorCode());
        assertEquals("Backend down", other.getMessage());
        // A body that is not XML leaves only the default "Unknown error" message.
        assertEquals("Unknown error", create(500, "not xml").getMessage());
    }

    @Test
    public void serverMessageHeaderBecomesTheCustomMessage() {
        Map<String, List<String>> headers = Collections.singletonMap("x-dt-error-message",
                Arrays.asList("first", "second"));
        DrmTodayException e = DrmTodayException.create(403, null, headers);
        // Every value of the header is kept, joined in order with "; ".
        assertEquals("first; second", e.getCustomMessage());
        // The header name is matched exactly as written: the mixed-case spelling is not found, so
        // there is no custom message.
        assertNull(DrmTodayException.create(403, null, Collections.singletonMap("X-Dt-Error-Message",
                Collections.singletonList("x"))).getCustomMessage());
    }

    @Test
    public void responseCodeHeaderOfAnAnsweredRequest() {
        // With no x-dt-resp-code header, or with the code "0", create returns null, meaning there
        // is no error to report.
        assertNull(DrmTodayException.create(DrmTodayResponseCode.create(Collections.<String, List<String>>emptyMap())));
        assertNull(DrmTodayException.create(DrmTodayResponseCode.create(code("0"))));
        assertEquals(DrmTodayException.ERROR_UNKNOWN,
                DrmTodayException.create(DrmTodayResponseCode.create(code("50000"))).getErrorCode());
    }

    private static Map<String, List<String>> code(String value) {
        return Collections.singletonMap("x-dt-resp-code", Collections.singletonList(value));
    }
}
