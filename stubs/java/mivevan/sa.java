// Stand-in for the media engine's DrmSession (obfuscated name sa).
package mivevan;

public interface sa<T> {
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
