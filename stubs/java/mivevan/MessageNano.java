// Stand-in for protobuf-nano's MessageNano: the message base, on protobuf-javanano.
package mivevan;

/**
 * The message base; the wire format is read and written by the served protobuf-javanano classes behind
 * CodedInput/OutputByteBufferNano.
 */
public abstract class MessageNano {
    protected volatile int cachedSize = -1;

    /** The serialized size, computed now and cached. */
    public int getSerializedSize() {
        int size = computeSerializedSize();
        cachedSize = size;
        return size;
    }

    /** Size of the fields this base writes: none. */
    public int computeSerializedSize() {
        return 0;
    }

    /** Writes the fields this base holds: none. */
    public void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
    }

    public abstract MessageNano mergeFrom(CodedInputByteBufferNano input);

    public static byte[] toByteArray(MessageNano msg) {
        byte[] result = new byte[msg.getSerializedSize()];
        CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(result);
        try {
            msg.writeTo(output);
        } catch (CodedOutputByteBufferNano.OutOfSpaceException e) {
            throw new IllegalStateException("Serialized size did not match the bytes written", e);
        }
        output.checkNoSpaceLeft();
        return result;
    }

    /** Parses {@code data} into {@code msg}; malformed data is an InvalidWidevineHeaderException. */
    public static <T extends MessageNano> T mergeFrom(T msg, byte[] data) {
        CodedInputByteBufferNano input = CodedInputByteBufferNano.newInstance(data);
        msg.mergeFrom(input);
        try {
            input.input.checkLastTagWas(0);
        } catch (java.io.IOException e) {
            throw CodedInputByteBufferNano.invalid(e);
        }
        return msg;
    }
}
