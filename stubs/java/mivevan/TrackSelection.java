// Stand-in for the media engine's TrackSelection under its readable name (adk, the engine's, extends it).
package mivevan;

public interface TrackSelection {
    Format getFormat(int index);

    Format getSelectedFormat();

    int getSelectionReason();

    int length();
}
