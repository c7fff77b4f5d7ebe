// Stand-in for the media engine's Extractor (obfuscated name so).
package mivevan;

import java.io.IOException;

public interface so {
    int RESULT_CONTINUE = 0;

    /** read(input, seekPosition) */
    int a(sp input, Object seekPosition) throws IOException, InterruptedException;
}
