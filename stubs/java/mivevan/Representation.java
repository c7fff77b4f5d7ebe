// Stand-in for the media engine's Representation under its readable name; aad, the engine's, extends it.
package mivevan;

import java.util.Collections;
import java.util.List;

public abstract class Representation {
    public final Format format;
    public final String baseUrl;
    /** inbandEventStreams */
    public final List<Descriptor> b_3;

    Representation(qc format, String baseUrl, List<? extends Descriptor> inbandEventStreams) {
        this.format = (Format) format;
        this.baseUrl = baseUrl;
        this.b_3 = Collections.unmodifiableList(inbandEventStreams);
    }

    /** MultiSegmentRepresentation under its readable name: an alias of aad.a. */
    public abstract static class MultiSegmentRepresentation extends aad.a {
        public MultiSegmentRepresentation(qc format, String baseUrl, List<zy> inbandEventStreams, String cacheKey) {
            super(format, baseUrl, inbandEventStreams, cacheKey);
        }

        /** getSegmentNum(timeUs, periodDurationUs) */
        public abstract long b(long timeUs, long periodDurationUs);

        public abstract long getFirstSegmentNum();
    }
}
