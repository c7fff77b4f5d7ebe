/*
 * Lets tests start the app as a device would and leave nothing behind for the next test. launch()
 * finds the manifest's launcher activity, builds it through Robolectric, and then uses await() to
 * run the main looper until the connection-check dialog has closed. freshStart() belongs before a
 * test and reset() after it: both drop the static singletons by reflection, and freshStart() also
 * clears the stored configuration and runs the Application's onCreate again.
 */
package de.briredex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.receiver.ResourceReceiver;
import de.briredex.videoplayer.lib.service.LogEventService;
import de.briredex.videoplayer.lib.utils.AlertManager;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.IFEAccessSocketListener;
import de.briredex.videoplayer.lib.utils.PAStateSocketListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the app's start, the wait for a connection check, the reset of the app's singletons. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the manifest's launcher activity and waits for its connection check. */
    public static Activity launch() throws Exception {
        // The launcher is looked up through the package manager, so this follows whichever
        // activity the manifest declares as LAUNCHER.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the wait begins.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        awaitConnectionCheck();
        return activity;
    }

    /** Runs the main looper until the connection check's progress dialog is gone. */
    public static void awaitConnectionCheck() throws InterruptedException {
        // Also counts as done when no dialog was ever shown, so a launch without a check doesn't
        // wait.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 600 rounds with a 50 ms sleep give the 30 s limit. On timeout the method returns
        // quietly, and the caller's assertions then fail.
        for (int i = 0; i < 600; i++) {
            // Idling runs the tasks due on the main looper; the real sleep between rounds gives
            // other threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /**
     * The app's singletons outlive a Robolectric test's Application: drop them and start the
     * manifest's Application again, as a new process would.
     */
    public static void freshStart() throws Exception {
        reset();
        // Config is looked up again after reset, so this clears the stored values through a new
        // instance before the Application starts over.
        Config.getInstance(RuntimeEnvironment.getApplication()).clearConfing();
        // Calls onCreate by hand on the same Application object, which rebuilds its state from the
        // cleared configuration.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Drops the app's singletons, so the next test starts as a new process would. */
    public static void reset() throws Exception {
        // Each name must match the declared static field exactly, otherwise getDeclaredField
        // throws NoSuchFieldException and the reset stops there.
        clear(Config.class, "instance");
        clear(mivevan.me.class, "instance");
        clear(AlertManager.class, "alertManager");
        clear(PAStateSocketListener.class, "paStateSocketListener");
        clear(IFEAccessSocketListener.class, "ifeAccessSocketListener");
        clear(LogEventService.class, "logEventService");
        // The receiver's callback list is emptied in place: the static list object stays and only
        // its entries go.
        Field callbacks = ResourceReceiver.class.getDeclaredField("callbacksList");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
        LanguageResource.removeInstance();
        ThemeResource.removeInstance();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver is accepted because these fields are static; for an instance field
        // Field.set would throw.
        field.set(null, null);
    }
}
