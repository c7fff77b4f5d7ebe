/*
 * Checks the custom variables LogEventService puts into each tracker hit: the platform, the
 * event's error code (empty when there is none) and, from the second hit on, the previous event
 * joined to the current one. The service is a singleton that reads its URL from Config, so
 * requestUrlIsChanged() follows the write of the log URL; without it, hits would go to the URL the
 * service took earlier.
 */
package de.briredex.videoplayer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.briredex.player.AppHost;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogEventServiceTest {

    private PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        AppHost.freshStart();
        portal = PortalStub.start(0, 0);
    }

    @After
    public void stopPortal() throws Exception {
        PortalStub.stop();
        AppHost.reset();
    }

    @Test
    public void eachHitCarriesThePreviousEventAndItsErrorCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Config.getInstance(context).setString(AppConstants.LOG_URL_KEY, portal.url() + "/api/piwik");
        LogEventService service = LogEventService.getInstance(context);
        service.requestUrlIsChanged();

        // Two hits for user-7 on content c-101; only the second has an error code, E42.
        service.postLog(LogEventService.EVENT_START, "c-101", null, "user-7", null);
        service.postLog(LogEventService.EVENT_ERROR, "c-101", null, "user-7", "E42");
        AppHost.await(() -> portal.hits().size() >= 2);

        String first = portal.hits().get(0).get("_cvar");
        assertTrue(first, first.contains("[\"Platform\",\"Android\"]"));
        assertTrue(first, first.contains("[\"Errors\",\"\"]"));
        String second = portal.hits().get(1).get("_cvar");
        // The current event comes first and the previous one after the dash: error, then start.
        assertTrue(second, second.contains("[\"Previous event\",\"contentitem_error-contentitem_start\"]"));
        assertTrue(second, second.contains("[\"Errors\",\"E42\"]"));
        assertEquals("1", portal.hits().get(1).get("idsite"));
    }
}
