/*
 * Starts the local portal, stores its address as the portal domain and launches the app through
 * AppHost. If the launcher at once asks for another activity, that activity is built too and
 * becomes the screen reported. Its visible texts are printed depth-first, then the decor view is
 * measured, laid out and drawn at a fixed size into a PNG before the portal is stopped.
 */
package de.briredex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start in its host, Robolectric: builds the manifest's Application and LAUNCHER
 * activity with the portal domain pointed at the local portal replacement (PortalStub), prints the visible texts and writes
 * target/app-start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PortalStub portal = PortalStub.start(0, 0);
        // The domain is stored before launch, so the launcher's first check already sees the local
        // portal's address.
        Config.getInstance(app).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());

        Activity activity = AppHost.launch();

        // Robolectric records started activities instead of running them, so the one the launcher
        // asked for is built here by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        File png = new File("target/app-start.png");
        screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        PortalStub.stop();
    }

    private static void printTexts(View view) {
        // isShown() is false when the view or any ancestor is hidden, so hidden views are skipped
        // together with their whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Text views with empty text are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Uses the same 360 by 640 that the class qualifier sets for the screen.
        int width = 360;
        int height = 640;
        // Measuring with EXACTLY specs and laying out by hand gives the drawing a known size,
        // whatever state the window's own layout is in.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory when missing; PNG is lossless, so the quality value of 100
        // has no effect on the output.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
