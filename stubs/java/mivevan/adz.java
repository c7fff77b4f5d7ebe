// Stand-in for the media engine's ContentDataSource (obfuscated name adz): reads a content:// URI.
package mivevan;

import android.content.ContentResolver;
import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class adz extends StreamDataSource {
    private final ContentResolver resolver;

    public adz(Context context, aeo listener) {
        super(listener);
        this.resolver = context.getContentResolver();
    }

    @Override
    InputStream openStream(aed dataSpec) throws IOException {
        InputStream stream = resolver.openInputStream(dataSpec.a);
        if (stream == null) {
            throw new FileNotFoundException("Could not open input stream for: " + dataSpec.a);
        }
        return stream;
    }

    @Override
    IOException wrap(IOException e) {
        return e instanceof a ? e : new a(e);
    }

    /** ContentDataSourceException */
    public static class a extends IOException {
        public a(IOException cause) {
            super(cause);
        }
    }
}
