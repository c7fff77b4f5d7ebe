// Stand-in for the media engine's PlayerMessage (obfuscated name qn).
package mivevan;

/**
 * Keeps its target, type and payload; the stand-in player has no playback thread, so a sent message counts as
 * delivered at once.
 */
public final class qn {
    private final qo target;
    private int type;
    private Object payload;
    private boolean isSent;

    qn(qo target) {
        this.target = target;
    }

    /** setType */
    public qn a(int messageType) {
        aep.b(!isSent);
        this.type = messageType;
        return this;
    }

    /** setPayload */
    public qn a(Object payload) {
        aep.b(!isSent);
        this.payload = payload;
        return this;
    }

    /** send */
    public qn a_7() {
        aep.b(!isSent);
        // Only marks the message sent; the library's send also hands it to the player to deliver
        // to the target.
        isSent = true;
        return this;
    }

    /** blockUntilDelivered */
    public boolean c() throws InterruptedException {
        aep.b(isSent);
        return true;
    }
}
