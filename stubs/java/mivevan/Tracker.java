// Stand-in for the unidentified tracker library's Tracker and Tracker.Factory (used by TrackerFactory).
package mivevan;

/** A type and its Factory. */
public interface Tracker {
    interface Factory {
        Tracker createTracker(TrackerContext trackerContext, TrackedTarget target, float factor, boolean enabled,
                              TrackerCallback callback);
    }
}
