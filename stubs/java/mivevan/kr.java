// Stand-in for the support library's fragment pager adapter (obfuscated as kr): keeps the fragment
// manager it is built with and adds each page's fragment to the pager through it, tagged by the
// pager's id and the position. A fragment the manager already holds under that tag, such as one it
// restored when the activity was recreated, is shown again instead of asking getItem for a new one.
package mivevan;

import android.view.ViewGroup;

public abstract class kr {

    final km fragmentManager;

    public kr(km fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract int getCount();

    public abstract kh getItem(int position);

    /** Returns the page's fragment, added to the container unless it is already added. */
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        kh fragment = (kh) fragmentManager.fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
        }
        if (!fragment.isAdded()) {
            fragmentManager.fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commitNow();
        }
        return fragment;
    }
}
