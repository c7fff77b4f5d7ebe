// Stand-in for the media engine's Extractor (obfuscated name so).
package mivevan;

import java.io.IOException;

public interface so {
    int RESULT_CONTINUE = 0;
    int RESULT_END_OF_INPUT = -1;

    /** read(input, seekPosition) */
    int a(sp input, Object seekPosition) throws IOException, InterruptedException;
}
