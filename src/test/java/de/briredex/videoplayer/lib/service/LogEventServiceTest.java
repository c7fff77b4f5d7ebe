package de.briredex.videoplayer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.briredex.player.AppHost;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogEventServiceTest {

    private PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(0, 0);
    }

    @After
    public void stopPortal() throws Exception {
        PortalStub.stop();
        AppHost.reset();
    }

    @Test
    public void postedEventReachesTheConfiguredTrackerWithItsValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Config.getInstance(context).setString("log_url_key", portal.url() + "/api/piwik");
        LogEventService service = LogEventService.getInstance(context);
        service.requestUrlIsChanged();

        service.postLog(LogEventService.EVENT_START, "play", "c-101", "user-7", null);
        service.postLog(LogEventService.EVENT_ERROR, "play", null, "user-7", "E42");

        long deadline = System.currentTimeMillis() + 10000;
        while (portal.hits().size() < 2 && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertEquals(2, portal.hits().size());
        Map<String, String> start = portal.hits().get(0);
        assertEquals("1", start.get("idsite"));
        assertEquals(LogEventService.EVENT_START, start.get("e_c"));
        assertEquals("play", start.get("e_a"));
        assertEquals("c-101", start.get("e_n"));
        assertEquals("user-7", start.get("uid"));
        assertTrue(start.get("_cvar"), start.get("_cvar").contains("[\"Platform\",\"Android\"]"));
        Map<String, String> error = portal.hits().get(1);
        assertEquals(null, error.get("e_n"));
        // the previous event and the error code travel as visit variables
        assertTrue(error.get("_cvar"), error.get("_cvar").contains("[\"Previous event\",\"contentitem_error-contentitem_start\"]"));
        assertTrue(error.get("_cvar"), error.get("_cvar").contains("[\"Errors\",\"E42\"]"));
    }
}
