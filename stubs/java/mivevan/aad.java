// Stand-in for the media engine's Representation (obfuscated name aad): keeps its format, base URL and cache key.
package mivevan;

import java.util.List;

public abstract class aad extends Representation {
    /** format */
    public final qc a_4;
    /** baseUrl */
    public final String a_5;
    private final String cacheKey;

    aad(qc format, String baseUrl, List<zy> inbandEventStreams, String cacheKey) {
        super(format, baseUrl, inbandEventStreams);
        this.a_4 = format;
        this.a_5 = baseUrl;
        this.cacheKey = cacheKey;
    }

    /** getInitializationUri */
    public abstract aac a_7();

    /** getCacheKey */
    public String a_8() {
        return cacheKey;
    }

    /** MultiSegmentRepresentation */
    public abstract static class a extends aad {
        public a(qc format, String baseUrl, List<zy> inbandEventStreams, String cacheKey) {
            super(format, baseUrl, inbandEventStreams, cacheKey);
        }

        /** getSegmentUrl */
        public abstract aac a(long segmentNum);
    }
}
