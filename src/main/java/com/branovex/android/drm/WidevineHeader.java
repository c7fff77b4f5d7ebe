/*
 * Defines a protocol-buffer nano message for the Widevine PSSH header, with hand-written encode
 * and decode logic. writeTo and computeSerializedSize must agree field by field: both skip fields
 * that hold their default (0, empty string, empty bytes, no key ids), so a cleared message writes
 * nothing beyond what the superclass writes. mergeFrom reads the same field numbers back, and both
 * parseFrom methods create a cleared instance and merge the input into it.
 */
package com.branovex.android.drm;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public interface WidevineHeader {
    /**
     * Holds the PSSH data of a Widevine DRM header
     */
    public static final class WidevineCencHeader extends MessageNano {

        /**
         * Returns an array that is lazy-initialized on first use.
         */
        public static WidevineCencHeader[] emptyArray() {
            // Double-checked locking: the volatile field lets the unlocked first read see a fully
            // built array, and the second check under the shared nano lock keeps two threads from
            // each creating one.
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new WidevineCencHeader[0];
                    }
                }
            }
            return _emptyArray;
        }
        private static volatile WidevineCencHeader[] _emptyArray;
        public static final int UNENCRYPTED = 0;
        public static final int AESCTR = 1;


        /**
         * <pre>
         * protection scheme identifying the encryption algorithm
         * </pre>
         */
        public int algorithm;
        /**
         * Repeated field 2; each element is written as its own tagged bytes entry, and null
         * elements are skipped.
         */
        public byte[][] keyId;
        public String provider;
        public byte[] contentId;
        public String trackType;
        public String policy;
        public int cryptoPeriodIndex;

        public WidevineCencHeader() {
            clear();
        }

        public WidevineCencHeader clear() {
            algorithm = 0;
            keyId = WireFormatNano.EMPTY_BYTES_ARRAY;
            provider = "";
            contentId = WireFormatNano.EMPTY_BYTES;
            trackType = "";
            policy = "";
            cryptoPeriodIndex = 0;
            // Resetting cachedSize to -1 marks the size cached by MessageNano as stale, so it is
            // recomputed after the fields change.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Only non-default fields are written, mirroring the checks in computeSerializedSize;
            // a field added to one method must be added to the other, or the precomputed size will
            // not match the bytes written.
            if (algorithm != 0) {
                output.writeInt32(1, algorithm);
            }
            if (keyId != null && keyId.length > 0) {
                for (int i = 0; i < keyId.length; i++) {
                    byte[] element = keyId[i];
                    if (element != null) {
                        output.writeBytes(2, element);
                    }
                }
            }
            if (!provider.equals("")) {
                output.writeString(3, provider);
            }
            // contentId is compared by content, so any empty array counts as the default and is
            // omitted, not just the shared EMPTY_BYTES instance.
            if (!Arrays.equals(contentId, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(4, contentId);
            }
            if (!trackType.equals("")) {
                output.writeString(5, trackType);
            }
            if (!policy.equals("")) {
                output.writeString(6, policy);
            }
            if (cryptoPeriodIndex != 0) {
                output.writeUInt32(7, cryptoPeriodIndex);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (algorithm != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, algorithm);
            }
            if (keyId != null && keyId.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < keyId.length; i++) {
                    byte[] element = keyId[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeBytesSizeNoTag(element);
                    }
                }
                size += dataSize;
                // Field 2's tag fits in one byte, so each present element adds one tag byte to its
                // length-prefixed size; for example, two 16-byte ids give 2 × (1 + 16) + 2 = 36
                // bytes.
                size += 1 * dataCount;
            }
            if (!provider.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, provider);
            }
            if (!Arrays.equals(contentId, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(4, contentId);
            }
            if (!trackType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, trackType);
            }
            if (!policy.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, policy);
            }
            if (cryptoPeriodIndex != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(7, cryptoPeriodIndex);
            }
            return size;
        }

        @Override
        public WidevineCencHeader mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag of 0 means the input is exhausted; every other case label is the field
                // number shifted left three bits plus the wire type, so 18 is field 2
                // length-delimited and 56 is field 7 varint.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Unknown fields are skipped; when parseUnknownField returns false (an
                        // end-group tag), parsing stops and returns what has been read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        int value = input.readInt32();
                        // An algorithm number other than UNENCRYPTED or AESCTR is read and
                        // discarded, leaving the previous value in place.
                        switch (value) {
                            case UNENCRYPTED:
                            case AESCTR:
                                algorithm = value;
                                break;
                        }
                        break;
                    }
                    case 18: {
                        // getRepeatedFieldArrayLength counts the run of consecutive tag-18 entries
                        // starting at the current one, and the loop appends them after any key ids
                        // already present; with one existing id and three entries in a row, the
                        // new array has four slots.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = keyId == null ? 0 : keyId.length;
                        byte[][] newArray = new byte[i + arrayLength][];
                        if (i != 0) {
                            System.arraycopy(keyId, 0, newArray, 0, i);
                        }
                        // The readTag between elements consumes the tag of the next entry in the
                        // run; the last element is read after the loop, so the tag that follows is
                        // left for the outer readTag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readBytes();
                            input.readTag();
                        }
                        newArray[i] = input.readBytes();
                        keyId = newArray;
                        break;
                    }
                    case 26: {
                        provider = input.readString();
                        break;
                    }
                    case 34: {
                        contentId = input.readBytes();
                        break;
                    }
                    case 42: {
                        trackType = input.readString();
                        break;
                    }
                    case 50: {
                        policy = input.readString();
                        break;
                    }
                    case 56: {
                        cryptoPeriodIndex = input.readUInt32();
                        break;
                    }
                }
            }
        }

        public static WidevineCencHeader parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Delegates to MessageNano.mergeFrom, which declares only
            // InvalidProtocolBufferNanoException, so callers of this overload need not handle a
            // general IOException.
            return MessageNano.mergeFrom(new WidevineCencHeader(), data);
        }

        public static WidevineCencHeader parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new WidevineCencHeader().mergeFrom(input);
        }
    }
}
