// Stand-in for the support library's AsyncTaskLoader (obfuscated as mc): the framework's
// android.content.AsyncTaskLoader.
package mivevan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public abstract class mc<D> extends AsyncTaskLoader<D> {

    public mc(Context context) {
        super(context);
    }
}
