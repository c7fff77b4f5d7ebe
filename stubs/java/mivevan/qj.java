// Stand-in for the media engine's ParserException (obfuscated name qj).
package mivevan;

import java.io.IOException;

public class qj extends IOException {
    public qj(String message) {
        super(message);
    }
}
