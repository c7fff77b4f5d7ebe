// Stand-in for the media engine's exception for malformed Widevine (protobuf-nano) headers; unchecked.
package mivevan;

public class InvalidWidevineHeaderException extends RuntimeException {
    public InvalidWidevineHeaderException(String message) {
        super(message);
    }
}
