// Stand-in for the media engine's AssetDataSource (obfuscated name adw): reads an app asset.
package mivevan;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public final class adw extends StreamDataSource {
    private final AssetManager assetManager;

    public adw(Context context, aeo listener) {
        super(listener);
        this.assetManager = context.getAssets();
    }

    @Override
    InputStream openStream(aed dataSpec) throws IOException {
        String path = dataSpec.a.getPath();
        if (path.startsWith("/android_asset/")) {
            path = path.substring(15);
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return assetManager.open(path, AssetManager.ACCESS_RANDOM);
    }

    @Override
    IOException wrap(IOException e) {
        return e instanceof a ? e : new a(e);
    }

    /** AssetDataSourceException */
    public static class a extends IOException {
        public a(IOException cause) {
            super(cause);
        }
    }
}
