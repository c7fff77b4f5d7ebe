// Stand-in for the media engine's DataSource (obfuscated name aea; readable alias DataSource).
package mivevan;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface aea {
    void addTransferListener(aeo transferListener);

    long open(aed dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    default Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    void close() throws IOException;

    /** Factory */
    interface a {
        aea createDataSource();
    }
}
