// Stand-in for the media engine's TrackSelectorResult: keeps the configurations, selections and info given.
package mivevan;

public class TrackSelectorResult {
    public final RendererConfiguration[] rendererConfigurations;
    public final TrackSelectionArray selections;
    public final Object info;

    public TrackSelectorResult(RendererConfiguration[] rendererConfigurations, TrackSelection[] selections,
                               Object info) {
        this.rendererConfigurations = rendererConfigurations;
        this.selections = new TrackSelectionArray(selections);
        this.info = info;
    }

    /** Whether the renderer at the index has the same configuration and selection in both results. */
    public boolean isEquivalent(TrackSelectorResult other, int index) {
        return other != null && Util.areEqual(rendererConfigurations[index], other.rendererConfigurations[index])
                && Util.areEqual(selections.get(index), other.selections.get(index));
    }
}
