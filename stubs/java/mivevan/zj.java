// Stand-in for the media engine's InitializationChunk (obfuscated name zj).
package mivevan;

import java.io.IOException;

/** Loads by opening its source and handing the input to the wrapped extractor. */
public final class zj {
    private final aea dataSource;
    private final aed dataSpec;
    private final qc trackFormat;
    private final int trackSelectionReason;
    private final Object trackSelectionData;
    private final zd extractorWrapper;

    public zj(aea dataSource, aed dataSpec, qc trackFormat, int trackSelectionReason, Object trackSelectionData,
              zd extractorWrapper) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.extractorWrapper = extractorWrapper;
    }

    /** load */
    public void b() throws IOException, InterruptedException {
        try {
            // The engine's load also initialises the wrapper, stops when cancelled and resumes
            // partial loads; none of these happen here.
            sp input = new sl(dataSource, dataSpec.a_6, dataSource.open(dataSpec));
            int result = so.RESULT_CONTINUE;
            while (result == so.RESULT_CONTINUE) {
                result = extractorWrapper.a_8.a(input, null);
            }
        } finally {
            afs.a(dataSource);
        }
    }
}
