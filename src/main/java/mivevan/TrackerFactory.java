/*
 * Single shared factory whose createTracker passes its arguments unchanged to a new
 * DefaultTracker; the private constructor leaves INSTANCE as the only instance.
 */
package mivevan;

public final class TrackerFactory implements Tracker.Factory {
    public static final TrackerFactory INSTANCE = new TrackerFactory();

    private TrackerFactory() {
    }

    @Override
    public final Tracker createTracker(TrackerContext trackerContext, TrackedTarget target, float factor, boolean enabled, TrackerCallback callback) {
        return new DefaultTracker(trackerContext, target, factor, enabled, callback);
    }
}
