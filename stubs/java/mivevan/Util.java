// Stand-in for the media engine's Util under its readable name: the two helpers the project calls, on afs.
package mivevan;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    public static boolean areEqual(Object o1, Object o2) {
        return afs.a(o1, o2);
    }

    /** Lower-cases the tag and turns '_' into '-'; null stays null. */
    public static String normalizeLanguageCode(String language) {
        // Unlike ExoPlayer's, three-letter codes such as "eng" stay as they are rather than
        // becoming "en".
        return language == null ? null : language.replace('_', '-').toLowerCase(Locale.US);
    }
}
