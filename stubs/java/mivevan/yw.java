// Stand-in for the media engine's AdsLoader (obfuscated name yw) and its AdViewProvider (a).
package mivevan;

import android.view.View;
import android.view.ViewGroup;

public interface yw {
    /** setPlayer */
    void a(px player);

    void release();

    /** AdViewProvider */
    interface a {
        ViewGroup getAdViewGroup();

        View[] getAdOverlayViews();
    }
}
