// Stand-in for the media engine's TrackOutput (obfuscated name sy) and its CryptoData (a).
package mivevan;

import java.io.IOException;

public interface sy {
    void format(qc format);

    int sampleData(sp input, int length, boolean allowEndOfInput) throws IOException, InterruptedException;

    void sampleData(aff data, int length);

    void sampleMetadata(long timeUs, int flags, int size, int offset, sy.a cryptoData);

    /** CryptoData */
    final class a {
    }
}
