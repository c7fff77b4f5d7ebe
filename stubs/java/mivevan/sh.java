// Stand-in for the media engine's UnsupportedDrmException (obfuscated name sh): keeps its reason.
package mivevan;

public final class sh extends Exception {
    /** reason */
    public final int a;

    public sh(int reason, Exception cause) {
        super(cause);
        this.a = reason;
    }
}
