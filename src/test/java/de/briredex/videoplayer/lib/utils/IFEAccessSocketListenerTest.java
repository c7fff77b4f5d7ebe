package de.briredex.videoplayer.lib.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import de.briredex.player.AppHost;
import de.briredex.portalstub.PortalStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IFEAccessSocketListenerTest {

    private PortalStub portal;
    private IFEAccessSocketListener listener;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(0, 0);
    }

    @After
    public void stopPortal() throws Exception {
        if (listener != null)
            listener.stopListeningEvent();
        PortalStub.stop();
        AppHost.reset();
    }

    @Test
    public void ifeAccessOfTheCookieSessionArrivesAndFollowsThePortal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // no CAS domain of its own: the portal domain with the /cas/socket.io path
        Config.getInstance(context).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
        Config.getInstance(context).setString(AppConstants.CAS_DOMAIN_KEY, null);
        IFEAccessSocketListener.getInstance(context).reset(context);
        listener = IFEAccessSocketListener.getInstance(context);
        BlockingQueue<Boolean> access = new LinkedBlockingQueue<>();
        listener.setIFEAccessListener(access::add);

        // the portal's data grants this session access; it knows the session only from the cookie
        listener.startListeningEvent("cas-paid-0001");
        assertEquals(Boolean.TRUE, access.poll(10, TimeUnit.SECONDS));
        portal.setIfeAccess("cas-free-0002", true);
        portal.setIfeAccess("cas-paid-0001", false);
        assertEquals(Boolean.FALSE, access.poll(10, TimeUnit.SECONDS));
        assertEquals(null, access.poll(500, TimeUnit.MILLISECONDS));
    }
}
