// Stand-in for protobuf-nano's CodedInputByteBufferNano: hands on to protobuf-javanano.
package mivevan;

import java.io.IOException;

/**
 * Named as the engine has it (readTag = a_4, readInt32 = b, readUInt32 = c); hands on to the served
 * protobuf-javanano reader. Malformed input is an InvalidWidevineHeaderException.
 */
public final class CodedInputByteBufferNano {
    final com.google.protobuf.nano.CodedInputByteBufferNano input;

    private CodedInputByteBufferNano(com.google.protobuf.nano.CodedInputByteBufferNano input) {
        this.input = input;
    }

    public static CodedInputByteBufferNano newInstance(byte[] buf) {
        return new CodedInputByteBufferNano(com.google.protobuf.nano.CodedInputByteBufferNano.newInstance(buf));
    }

    static InvalidWidevineHeaderException invalid(IOException e) {
        InvalidWidevineHeaderException exception = new InvalidWidevineHeaderException(e.getMessage());
        exception.initCause(e);
        return exception;
    }

    /** readTag */
    public int a_4() {
        try {
            return input.readTag();
        } catch (IOException e) {
            throw invalid(e);
        }
    }

    /** readInt32 */
    public int b() {
        try {
            return input.readInt32();
        } catch (IOException e) {
            throw invalid(e);
        }
    }

    /** readUInt32 */
    public int c() {
        try {
            return input.readUInt32();
        } catch (IOException e) {
            throw invalid(e);
        }
    }

    public byte[] readBytes() {
        try {
            return input.readBytes();
        } catch (IOException e) {
            throw invalid(e);
        }
    }

    public String readString() {
        try {
            return input.readString();
        } catch (IOException e) {
            throw invalid(e);
        }
    }
}
