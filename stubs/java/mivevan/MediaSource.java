// Stand-in for the media engine's MediaSource under its readable name: an alias of ye (MediaSource.b is ye.b).
package mivevan;

public interface MediaSource extends ye {
    /** MediaPeriodId under its readable name: an alias of ye.a. */
    class MediaPeriodId extends ye.a {
        public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
            super(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber);
        }
    }
}
