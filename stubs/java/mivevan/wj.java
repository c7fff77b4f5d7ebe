// Stand-in for the media engine's EventMessage (obfuscated name wj): a metadata entry that keeps its values.
package mivevan;

public final class wj implements wd.a {
    /** schemeIdUri */
    public final String a_4;
    /** value */
    public final String b;
    /** messageData */
    public final byte[] a_6;

    /**
     * Lacks the engine's duration and id values.
     */
    public wj(String schemeIdUri, String value, byte[] messageData) {
        this.a_4 = schemeIdUri;
        this.b = value;
        this.a_6 = messageData;
    }
}
