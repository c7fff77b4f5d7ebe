// Stand-in for the media engine's TrackSelection (obfuscated name adk): a TrackSelection with what the engine adds.
package mivevan;

public interface adk extends TrackSelection {
    int getSelectedIndex();

    Object getSelectionData();

    /** Definition: a group and the chosen track indices. */
    class a {
        /** group */
        public final ys a;
        /** tracks */
        public final int[] a_4;

        public a(ys group, int... tracks) {
            this.a = group;
            this.a_4 = tracks;
        }
    }

    /** Factory */
    interface b {
        adk createTrackSelection(ys group, adx bandwidthMeter, int... tracks);

        adk[] createTrackSelections(adk.a[] definitions, adx bandwidthMeter);
    }
}
