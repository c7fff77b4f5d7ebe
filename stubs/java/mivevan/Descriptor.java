// Stand-in for the media engine's DASH Descriptor under its readable name; zy, the engine's, extends it.
package mivevan;

public class Descriptor {
    public final String schemeIdUri;
    public final String value;
    public final String id;

    public Descriptor(String schemeIdUri, String value, String id) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }
}
