// Stand-in for protobuf-nano's WireFormatNano: hands on to the served protobuf-javanano one.
package mivevan;

import java.io.IOException;

public final class WireFormatNano {
    public static final byte[] EMPTY_BYTES = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
    public static final byte[][] EMPTY_BYTES_ARRAY = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES_ARRAY;

    private WireFormatNano() {
    }

    public static boolean parseUnknownField(CodedInputByteBufferNano input, int tag) {
        try {
            return com.google.protobuf.nano.WireFormatNano.parseUnknownField(input.input, tag);
        } catch (IOException e) {
            throw CodedInputByteBufferNano.invalid(e);
        }
    }

    public static int getRepeatedFieldArrayLength(CodedInputByteBufferNano input, int tag) {
        try {
            return com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input.input, tag);
        } catch (IOException e) {
            throw CodedInputByteBufferNano.invalid(e);
        }
    }
}
