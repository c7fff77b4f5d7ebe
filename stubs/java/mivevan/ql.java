// Stand-in for the media engine's PlaybackParameters (obfuscated name ql): keeps speed and pitch.
package mivevan;

public final class ql {
    static final ql DEFAULT = new ql(1f, 1f);

    /** speed */
    public final float a;
    /** pitch */
    public final float b;

    /**
     * Takes any speed and pitch, where the library's constructor rejects values that are not above
     * zero.
     */
    public ql(float speed, float pitch) {
        this.a = speed;
        this.b = pitch;
    }
}
