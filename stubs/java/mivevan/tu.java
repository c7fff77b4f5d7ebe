// Stand-in for the media engine's FragmentedMp4Extractor (obfuscated name tu): demuxing is not part of the stand-in.
package mivevan;

import java.io.IOException;

public final class tu implements so {
    @Override
    public int a(sp input, Object seekPosition) throws IOException {
        // Throws before reading anything, where the library's extractor parses the input and
        // returns a result code.
        throw new qj("Fragmented MP4 extraction is not part of the engine stand-in");
    }
}
