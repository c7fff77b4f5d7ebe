// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, not served here):
// the framework's Activity, with getSupportFragmentManager() handing on to its FragmentManager.
package androidx.appcompat.app;

import android.app.Activity;

import mivevan.km;

public class AppCompatActivity extends Activity {

    public km getSupportFragmentManager() {
        // Returns a new km on every call; AppCompat returns the same support FragmentManager each
        // time.
        return new km(getFragmentManager());
    }
}
