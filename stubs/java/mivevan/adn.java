// Stand-in for the media engine's TrackSelectionUtil (obfuscated name adn).
package mivevan;

public final class adn {
    private adn() {
    }

    /** createTrackSelectionsForDefinitions: adaptive ones from the factory, single tracks fixed, none stays null. */
    public static adk[] a(adk.a[] definitions, adn.a adaptiveTrackSelectionFactory) {
        adk[] selections = new adk[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            adk.a definition = definitions[i];
            if (definition == null) {
                continue;
            }
            // Every multi-track definition goes adaptive here; the library makes only the first
            // adaptive and fixes the others.
            if (definition.a_4.length > 1) {
                selections[i] = adaptiveTrackSelectionFactory.createAdaptiveTrackSelection(definition);
            } else {
                selections[i] = new FixedTrackSelection(definition.a, definition.a_4[0]);
            }
        }
        return selections;
    }

    /** AdaptiveTrackSelectionFactory */
    public interface a {
        adk createAdaptiveTrackSelection(adk.a definition);
    }
}
