// Stand-in for the unidentified tracker library's DefaultTracker: keeps what it is given.
package mivevan;

public class DefaultTracker implements Tracker {
    private final TrackerContext trackerContext;
    private final TrackedTarget target;
    private final float factor;
    private final boolean enabled;
    private final TrackerCallback callback;

    public DefaultTracker(TrackerContext trackerContext, TrackedTarget target, float factor, boolean enabled,
                          TrackerCallback callback) {
        this.trackerContext = trackerContext;
        this.target = target;
        this.factor = factor;
        this.enabled = enabled;
        this.callback = callback;
    }
}
