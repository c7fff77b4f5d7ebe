// Stand-in for the media engine's ExoPlaybackException (obfuscated name pw): the one the engine throws.
package mivevan;

public class pw extends ExoPlaybackException {
    /** type */
    public final int a;

    public pw(int type, Throwable cause) {
        super(type, cause);
        this.a = type;
    }
}
