// Stand-in for the obfuscated Piwik tracker SDK's TrackHelper (a = BaseEvent, b = EventBuilder):
// builds an event's TrackMe and has the tracker send it.
package mivevan;

public class aqb {

    /** TrackHelper.track(). */
    public static aqb a() {
        return new aqb();
    }

    /** TrackHelper.event(category, action). */
    public b a(String category, String action) {
        return new b(category, action);
    }

    /** BaseEvent. */
    public abstract static class a {

        abstract aqc build();

        /** BaseEvent.with(tracker). */
        public void a(aqd tracker) {
            tracker.track(build());
        }
    }

    /** EventBuilder. */
    public static class b extends a {

        private final String category;
        private final String action;
        private String name;

        b(String category, String action) {
            this.category = category;
            this.action = action;
        }

        /** EventBuilder.name(name). */
        public b a(String name) {
            this.name = name;
            return this;
        }

        @Override
        aqc build() {
            return new aqc().set("e_c", category).set("e_a", action).set("e_n", name);
        }
    }
}
