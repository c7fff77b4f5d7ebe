// Stand-in for the support library's DisplayManagerCompat: hands on to the framework's DisplayManager.
package mivevan;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayManagerCompat {
    private final DisplayManager displayManager;

    private DisplayManagerCompat(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public static DisplayManagerCompat getInstance(Context context) {
        // This builds a new object on every call, unlike the support library, which keeps one per
        // Context.
        return new DisplayManagerCompat(context);
    }

    public Display[] getDisplays() {
        return displayManager.getDisplays();
    }

    public Display[] getDisplays(String category) {
        return displayManager.getDisplays(category);
    }
}
