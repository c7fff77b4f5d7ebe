// Stand-in for the support library's ResourcesCompat (obfuscated as gl): getFont (a) hands on to
// the framework's Resources.getFont.
package mivevan;

import android.content.Context;
import android.graphics.Typeface;

public class gl {

    public static Typeface a(Context context, int id) {
        return context.getResources().getFont(id);
    }
}
