// Stand-in for the media engine's DataSpec under its readable name: an alias of aed, which keeps the values.
package mivevan;

import android.net.Uri;

public class DataSpec extends aed {
    public DataSpec(Uri uri) {
        super(uri);
    }

    /** The same request under this name. */
    public DataSpec(aed dataSpec) {
        super(dataSpec.a, dataSpec.b, dataSpec.a_6, dataSpec.b_3, dataSpec.c, dataSpec.a_7, dataSpec.b_4);
    }
}
