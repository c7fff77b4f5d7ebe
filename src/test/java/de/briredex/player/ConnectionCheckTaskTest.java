package de.briredex.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTaskTest {

    @After
    public void stopPortal() {
        PortalStub.stop();
    }

    @Test
    public void portalIsReachableWhileItRunsAndNotAfterItStops() throws Exception {
        PortalStub portal = PortalStub.start(0, 0);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).create().get();
        Config.getInstance(activity).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
        WebViewActivity.ConnectionCheckTask task = new WebViewActivity.ConnectionCheckTask(new WeakReference<>(activity));

        assertTrue(task.checkReachability());
        PortalStub.stop();
        assertFalse(task.checkReachability());
    }
}
