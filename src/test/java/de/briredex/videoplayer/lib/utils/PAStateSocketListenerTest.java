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
public class PAStateSocketListenerTest {

    private PortalStub portal;
    private PAStateSocketListener listener;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(0, 0);
    }

    @After
    public void stopPortal() throws Exception {
        if (listener != null)
            listener.stopListeningPAEvent();
        PortalStub.stop();
        AppHost.reset();
    }

    @Test
    public void paStateArrivesOnConnectAndWhenThePortalFlipsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the PA domain equal to the PA base url selects the /fapi/v2/socket.io path
        Config.getInstance(context).setString(AppConstants.PA_CONSTANT_KEY, portal.paUrl());
        Config.getInstance(context).setString(AppConstants.PA_DOMAIN_KEY, portal.paUrl());
        PAStateSocketListener.getInstance(context).reset(context);
        listener = PAStateSocketListener.getInstance(context);
        BlockingQueue<Boolean> states = new LinkedBlockingQueue<>();
        listener.setPAStateListener(states::add);

        listener.startListeningPAEvent();
        assertEquals(Boolean.FALSE, states.poll(10, TimeUnit.SECONDS));
        portal.setPa(true);
        assertEquals(Boolean.TRUE, states.poll(10, TimeUnit.SECONDS));
        portal.setPa(false);
        assertEquals(Boolean.FALSE, states.poll(10, TimeUnit.SECONDS));
    }
}
