package de.briredex.videoplayer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        me.a(RuntimeEnvironment.getApplication()).a(receiver);
        receiver.removeCallback(callback);
        PortalStub.stop();
        AppHost.reset();
    }

    private void useVoucher(String device, String voucher) {
        Intent intent = new Intent()
                .putExtra(SessionUpdateService.USER_SESSION, "session-" + device)
                .putExtra(SessionUpdateService.DEVICE_FINGER_PRINT, device)
                .putExtra(SessionUpdateService.IN_USE, true)
                .putExtra(SessionUpdateService.VOUCHER_CODE, voucher)
                .putExtra(SessionUpdateService.CONTENT_ID, "c-101");
        Robolectric.buildIntentService(SessionUpdateService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voucherIsTakenByTheFirstDeviceAndRefusedToAnother() {
        Context context = RuntimeEnvironment.getApplication();
        Config.getInstance(context).setString("paid_content_host_key", portal.url().substring("http://".length()));

        useVoucher("device-a", "FLY-1001");
        assertTrue(Config.getInstance(context).getBoolean("FLY-1001", false));
        assertEquals(new ArrayList<String>(), errors);

        useVoucher("device-b", "FLY-1001");
        assertFalse(Config.getInstance(context).getBoolean("FLY-1001", true));
        assertEquals(List.of("VoucherInUse"), errors);
    }
}
