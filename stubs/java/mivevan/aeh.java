// Stand-in for the media engine's FileDataSource (obfuscated name aeh): reads a local file.
package mivevan;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class aeh extends StreamDataSource {
    public aeh(aeo listener) {
        super(listener);
    }

    @Override
    InputStream openStream(aed dataSpec) throws IOException {
        return new FileInputStream(dataSpec.a.getPath());
    }

    @Override
    IOException wrap(IOException e) {
        return e instanceof a ? e : new a(e);
    }

    /** FileDataSourceException */
    public static class a extends IOException {
        public a(IOException cause) {
            super(cause);
        }
    }
}
