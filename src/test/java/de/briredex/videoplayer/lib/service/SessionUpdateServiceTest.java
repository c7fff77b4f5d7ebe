package de.briredex.videoplayer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import de.briredex.player.AppHost;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.receiver.SessionUpdateReceiver;
import de.briredex.videoplayer.lib.utils.Config;

import mivevan.me;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionUpdateServiceTest {

    private PortalStub portal;
    private SessionUpdateReceiver receiver;
    private SessionUpdateReceiver.Callback callback;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void startPortal() throws Exception {
        AppHost.freshStart();
        portal = PortalStub.start(0, 0);
        receiver = new SessionUpdateReceiver();
        callback = new SessionUpdateReceiver.Callback() {
            @Override
            public void voucherUpdateError(String errorCode) {
                errors.add(errorCode);
            }

            @Override
            public void invalidRequest() {
                errors.add("invalid request");
            }
        };
        receiver.addCallBack(callback);
        IntentFilter filter = new IntentFilter(SessionUpdateReceiver.ACTION_VOUCHER_UPDATE_ERROR);
        filter.addAction(SessionUpdateReceiver.ACTION_INVALID_REQUEST);
        me.a(RuntimeEnvironment.getApplication()).a(receiver, filter);
    }

    @After
    public void stopPortal() throws Exception {
        receiver.removeCallback(callback);
        PortalStub.stop();
        AppHost.reset();
    }

    private void voucherUsage(String device, boolean inUse) throws Exception {
        Intent intent = new Intent()
                .putExtra(SessionUpdateService.USER_SESSION, "session-" + device)
                .putExtra(SessionUpdateService.DEVICE_FINGER_PRINT, device)
                .putExtra(SessionUpdateService.IN_USE, inUse)
                .putExtra(SessionUpdateService.VOUCHER_CODE, "FLY-1002")
                .putExtra(SessionUpdateService.CONTENT_ID, "c-101");
        Robolectric.buildIntentService(SessionUpdateService.class, intent).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedVoucherIsGivenBackSoAnotherDeviceCanTakeIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Config.getInstance(context).setString("paid_content_host_key", portal.url().substring("http://".length()));

        voucherUsage("device-a", true);
        assertTrue(Config.getInstance(context).getBoolean("FLY-1002", false));
        // not in use any more: the stored voucher makes the service give it back
        voucherUsage("device-a", false);
        voucherUsage("device-b", true);
        assertTrue(Config.getInstance(context).getBoolean("FLY-1002", false));
        assertEquals(new ArrayList<String>(), errors);
    }
}
