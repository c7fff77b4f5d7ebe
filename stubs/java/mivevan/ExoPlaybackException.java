// Stand-in for the media engine's ExoPlaybackException (readable name; pw is the engine's own subclass).
package mivevan;

public class ExoPlaybackException extends Exception {
    public static final int TYPE_RENDERER = 1;

    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
