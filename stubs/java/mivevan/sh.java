// Stand-in for the media engine's UnsupportedDrmException (obfuscated name sh): keeps its reason.
package mivevan;

public final class sh extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    /** reason */
    public final int a;

    public sh(int reason) {
        this.a = reason;
    }

    public sh(int reason, Exception cause) {
        super(cause);
        this.a = reason;
    }
}
