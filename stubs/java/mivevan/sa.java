// Stand-in for the media engine's DrmSession (obfuscated name sa).
package mivevan;

public interface sa<T> {
    int STATE_RELEASED = 0;
    int STATE_ERROR = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    int getState();

    int getState(byte[] keySetId);

    T getMediaCrypto();

    sa.a getError();

    /** DrmSessionException */
    class a extends Exception {
        public a(Throwable cause) {
            super(cause);
        }
    }
}
