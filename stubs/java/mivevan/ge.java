// Stand-in for the support library's ContextCompat (obfuscated as ge): getDrawable (a_5) hands on
// to the framework's Context.getDrawable.
package mivevan;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ge {

    public static Drawable a_5(Context context, int id) {
        return context.getDrawable(id);
    }
}
