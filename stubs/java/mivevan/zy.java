// Stand-in for the media engine's DASH Descriptor (obfuscated name zy): keeps scheme, value and id.
package mivevan;

public class zy extends Descriptor {
    /** schemeIdUri */
    public final String a;

    public zy(String schemeIdUri, String value, String id) {
        super(schemeIdUri, value, id);
        this.a = schemeIdUri;
    }
}
