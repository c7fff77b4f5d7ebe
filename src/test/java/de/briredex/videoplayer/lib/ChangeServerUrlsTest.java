/*
 * Tests the hidden server-address settings: a long press on btn_change_domain opens a dialog, and
 * its OK stores the entered values in Config. On the launcher activity the dialog edits only the
 * portal domain: it adds a prefix to a bare host, removes the key on empty input and restarts the
 * launcher. On ConfigurationPage it edits four addresses, each stored under its own key.
 * changeDomain() drives the launcher's dialog the way a user would.
 */
package de.briredex.videoplayer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import de.briredex.player.AppHost;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeServerUrlsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        PortalStub.stop();
        AppHost.reset();
    }

    private static Config config() {
        // Looked up on every call, so reads go through the instance the app currently holds.
        return Config.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Long-presses the hidden button, types the domain into the dialog and presses OK. */
    private static void changeDomain(Activity activity, String domain) {
        // performLongClick runs the long-click listener, and the dialog it shows is read back from
        // ShadowAlertDialog.
        activity.findViewById(R.id.btn_change_domain).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tiet_change_domain)).setText(domain);
        // The positive button runs the dialog's OK handler, and the idle then runs anything that
        // handler posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeDomainDialogStoresTheUrlForTheNextCheck() throws Exception {
        // The activity is launched before any portal is started; the test looks only at what the
        // dialog stores and at the restart.
        Activity activity = AppHost.launch();
        String domain = PortalStub.start(0, 0).url();
        changeDomain(activity, domain);
        assertEquals(domain, config().getString(AppConstants.DOMAIN_NAME_KEY, null));
        // OK restarts the launcher screen.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent(), restart.getComponent());

        // A host without scheme gets http://www. in front; an empty field removes the stored URL.
        changeDomain(activity, "portal.example");
        assertEquals("http://www.portal.example", config().getString(AppConstants.DOMAIN_NAME_KEY, null));
        changeDomain(activity, "");
        // An empty field removes the key, so the read falls back to the null default.
        assertNull(config().getString(AppConstants.DOMAIN_NAME_KEY, null));
    }

    @Test
    public void configurationPageStoresTheServerUrls() {
        ConfigurationPage page = Robolectric.buildActivity(ConfigurationPage.class).setup().get();
        page.findViewById(R.id.btn_change_domain).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tiet_change_domain)).setText("http://127.0.0.1:8080");
        ((EditText) dialog.findViewById(R.id.tiet_change_log_event_url)).setText("http://127.0.0.1:8081");
        ((EditText) dialog.findViewById(R.id.tiet_pa_interval)).setText("http://127.0.0.1:8082");
        ((EditText) dialog.findViewById(R.id.tiet_cas_url)).setText("http://127.0.0.1:8083");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Values that already carry a scheme are stored unchanged, unlike the bare host in the
        // other test.
        assertEquals("http://127.0.0.1:8080", config().getString(AppConstants.DOMAIN_NAME_KEY, null));
        assertEquals("http://127.0.0.1:8081", config().getString("log_url_key", null));
        assertEquals("http://127.0.0.1:8082", config().getString("pa_domain_key", null));
        assertEquals("http://127.0.0.1:8083", config().getString("cas_domain_key", null));
    }
}
