// Stand-in for the support library's FragmentManager (obfuscated as km): keeps the framework's
// android.app.FragmentManager it hands on to.
package mivevan;

import android.app.FragmentManager;

public class km {

    final FragmentManager fragmentManager;

    public km(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
