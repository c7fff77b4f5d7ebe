// Stand-in for the media engine's MatroskaExtractor (obfuscated name ti): demuxing is not part of the stand-in.
package mivevan;

import java.io.IOException;

public final class ti implements so {
    @Override
    public int a(sp input, Object seekPosition) throws IOException {
        // Throws before reading anything, where the library's extractor parses the input and
        // returns a result code.
        throw new qj("Matroska extraction is not part of the engine stand-in");
    }
}
