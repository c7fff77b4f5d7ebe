// Stand-in for the media engine's protobuf-nano serializer helper: MessageNano.toByteArray.
package mivevan;

public final class WidevineCencHeaderCodec {
    private WidevineCencHeaderCodec() {
    }

    public static byte[] toByteArray(MessageNano message) {
        return MessageNano.toByteArray(message);
    }
}
