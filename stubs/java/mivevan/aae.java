// Stand-in for the media engine's SegmentBase (obfuscated name aae): plain data.
package mivevan;

import java.util.List;

/** SegmentBase, with SegmentTemplate (c) and SegmentTimelineElement (d); each keeps what it is given. */
public abstract class aae {
    public final aac initialization;
    public final long timescale;
    public final long presentationTimeOffset;

    aae(aac initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    /** SegmentTemplate */
    public static final class c extends aae {
        public final double availabilityStartTimeOffsetSecs;
        public final long periodStartUnixTimeMs;
        public final long startNumber;
        public final long availabilityTimeOffsetUs;
        public final List<aae.d> segmentTimeline;
        public final aag initializationTemplate;
        public final aag mediaTemplate;

        public c(aac initialization, long timescale, long presentationTimeOffset, double availabilityStartTimeOffsetSecs,
                 long periodStartUnixTimeMs, long startNumber, long availabilityTimeOffsetUs, List<aae.d> segmentTimeline,
                 aag initializationTemplate, aag mediaTemplate) {
            super(initialization, timescale, presentationTimeOffset);
            this.availabilityStartTimeOffsetSecs = availabilityStartTimeOffsetSecs;
            this.periodStartUnixTimeMs = periodStartUnixTimeMs;
            this.startNumber = startNumber;
            this.availabilityTimeOffsetUs = availabilityTimeOffsetUs;
            this.segmentTimeline = segmentTimeline;
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
        }
    }

    /** SegmentTimelineElement */
    public static final class d {
    }
}
