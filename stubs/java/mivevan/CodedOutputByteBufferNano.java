// Stand-in for protobuf-nano's CodedOutputByteBufferNano: hands on to protobuf-javanano.
package mivevan;

import java.io.IOException;

/** Named as the engine has it (writeInt32 = a_6, writeUInt32 = b_4, computeInt32Size = a, computeUInt32Size = b). */
public final class CodedOutputByteBufferNano {
    private final com.google.protobuf.nano.CodedOutputByteBufferNano output;

    private CodedOutputByteBufferNano(com.google.protobuf.nano.CodedOutputByteBufferNano output) {
        this.output = output;
    }

    public static CodedOutputByteBufferNano newInstance(byte[] flatArray) {
        return new CodedOutputByteBufferNano(com.google.protobuf.nano.CodedOutputByteBufferNano.newInstance(flatArray));
    }

    /** checkNoSpaceLeft */
    void checkNoSpaceLeft() {
        output.checkNoSpaceLeft();
    }

    /** writeInt32 */
    public void a_6(int fieldNumber, int value) throws OutOfSpaceException {
        try {
            output.writeInt32(fieldNumber, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    /** writeUInt32 */
    public void b_4(int fieldNumber, int value) throws OutOfSpaceException {
        try {
            output.writeUInt32(fieldNumber, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void writeBytes(int fieldNumber, byte[] value) throws OutOfSpaceException {
        try {
            output.writeBytes(fieldNumber, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void writeString(int fieldNumber, String value) throws OutOfSpaceException {
        try {
            output.writeString(fieldNumber, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    /** computeInt32Size */
    public static int a(int fieldNumber, int value) {
        return com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(fieldNumber, value);
    }

    /** computeUInt32Size */
    public static int b(int fieldNumber, int value) {
        return com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(fieldNumber, value);
    }

    public static int computeBytesSize(int fieldNumber, byte[] value) {
        return com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(fieldNumber, value);
    }

    public static int computeBytesSizeNoTag(byte[] value) {
        return com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSizeNoTag(value);
    }

    public static int computeStringSize(int fieldNumber, String value) {
        return com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(fieldNumber, value);
    }

    /** The buffer had no room left for a write. */
    public static class OutOfSpaceException extends IOException {
        OutOfSpaceException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }
}
