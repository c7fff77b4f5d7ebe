// Stand-in for the support library's fragment pager adapter (obfuscated as kr): keeps the fragment
// manager it is built with and adds each page's fragment to the pager through it.
package mivevan;

public abstract class kr {

    final km fragmentManager;

    public kr(km fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract int getCount();

    public abstract kh getItem(int position);

    /** Adds the page's fragment to the container with the given id, unless it is already added. */
    public kh instantiateItem(int containerId, int position) {
        kh fragment = getItem(position);
        if (!fragment.isAdded()) {
            fragmentManager.fragmentManager.beginTransaction().add(containerId, fragment).commitNow();
        }
        return fragment;
    }
}
