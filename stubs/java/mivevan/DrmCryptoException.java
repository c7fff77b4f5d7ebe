// Stand-in for the media engine's exception for a MediaDrm that cannot be created; unchecked.
package mivevan;

public class DrmCryptoException extends RuntimeException {
    public DrmCryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
