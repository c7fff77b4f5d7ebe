// Stand-in for the media engine's Util (obfuscated name afs): the small helpers the project calls.
package mivevan;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.WindowManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class afs {
    /** SDK_INT */
    public static final int a_4 = Build.VERSION.SDK_INT;
    /** Devices (make, model) the player treats specially; the project adds to it. */
    public static final List<Pair<String, String>> a_9 = new ArrayList<>();

    private afs() {
    }

    /** areEqual */
    public static boolean a(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /** isLocalFileUri */
    public static boolean a(Uri uri) {
        String scheme = uri.getScheme();
        return TextUtils.isEmpty(scheme) || "file".equals(scheme);
    }

    /** closeQuietly */
    public static void a(aea dataSource) {
        try {
            if (dataSource != null) {
                dataSource.close();
            }
        } catch (IOException e) {
            // Ignore.
        }
    }

    /** getLooper: the calling thread's looper, else the main looper. */
    public static Looper a() {
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }

    /** fromUtf8Bytes */
    public static String a(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** fromUtf8Bytes(bytes, offset, length) */
    public static String a(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }

    /** getIntegerCodeForString: the four characters as a big-endian int. */
    public static int a_4(String string) {
        int length = string.length();
        int result = 0;
        for (int i = 0; i < length; i++) {
            result <<= 8;
            result |= string.charAt(i);
        }
        return result;
    }

    /** getPhysicalDisplaySize */
    public static Point a_7(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** getMediaDurationForPlayoutDuration */
    public static long b(long playoutDuration, float speed) {
        return speed == 1f ? playoutDuration : Math.round((double) playoutDuration * speed);
    }
}
