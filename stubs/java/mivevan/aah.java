// Stand-in for the media engine's UtcTimingElement (obfuscated name aah): keeps scheme and value.
package mivevan;

public final class aah {
    public final String schemeIdUri;
    public final String value;

    public aah(String schemeIdUri, String value) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
    }
}
