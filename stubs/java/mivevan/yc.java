// Stand-in for the media engine's manifest/restart exception (obfuscated name yc): keeps its type and manifest URL.
package mivevan;

import java.io.IOException;

public class yc extends IOException {
    /** type */
    public final yc.a a;
    /** manifest URL */
    public final String a_4;

    public yc(yc.a type, String manifestUrl, Throwable cause) {
        super(cause);
        this.a = type;
        this.a_4 = manifestUrl;
    }

    /** Type */
    public enum a {
        Parsing, Restarting, Other
    }
}
