// Stand-in for the unidentified tracker library's Tracker (used only by mivevan/TrackerFactory): a type and its
// Factory.
package mivevan;

public interface Tracker {
    interface Factory {
        Tracker createTracker(TrackerContext trackerContext, TrackedTarget target, float factor, boolean enabled,
                              TrackerCallback callback);
    }
}
