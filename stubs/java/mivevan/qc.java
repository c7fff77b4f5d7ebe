// Stand-in for the media engine's Format (obfuscated name qc; alias MediaFormatInfo, Format): plain data.
package mivevan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data, no decoding. This class carries the format; each value is kept under its obfuscated and its
 * readable spelling.
 */
public class qc implements Parcelable {
    // obfuscated spellings
    public final String a;          // id
    public final String b;          // label
    public final int c;             // bitrate
    public final String c_2;        // codecs
    public final String d;          // containerMimeType
    public final String e;          // sampleMimeType
    public final int d_2;           // maxInputSize
    public final int e_2;           // width
    public final int f;             // height
    public final float a_9;         // frameRate
    public final String f_3;        // language
    public final int i;             // channelCount
    public final int j;             // sampleRate
    public final int n;             // accessibilityChannel
    public final List<byte[]> a_6;  // initializationData
    public final rz a_7;            // drmInitData
    public final long a_8;          // subsampleOffsetUs

    // readable spellings of the same values
    public final String id;
    public final String label;
    public final int bitrate;
    public final String codecs;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final float frameRate;
    public final float pixelWidthHeightRatio;
    public final float pictureWidthHeightRatio;
    public final float maxPlayoutRate;
    public final String language;
    public final int selectionFlags;
    public final int roleFlags;
    public final Metadata metadata;

    qc(String id, String label, String containerMimeType, String sampleMimeType, String codecs, int bitrate,
       int maxInputSize, int width, int height, float frameRate, float pixelWidthHeightRatio,
       float pictureWidthHeightRatio, float maxPlayoutRate, int channelCount, int sampleRate,
       int accessibilityChannel, int selectionFlags, int roleFlags, String language, List<byte[]> initializationData,
       rz drmInitData, long subsampleOffsetUs, Metadata metadata) {
        this.a = this.id = id;
        this.b = this.label = label;
        this.d = this.containerMimeType = containerMimeType;
        this.e = this.sampleMimeType = sampleMimeType;
        this.c_2 = this.codecs = codecs;
        this.c = this.bitrate = bitrate;
        // maxInputSize here, and channelCount, sampleRate, accessibilityChannel,
        // initializationData, drmInitData and subsampleOffsetUs below, are kept only under their
        // short names, whereas the engine's Format exposes each of them as a readable field.
        this.d_2 = maxInputSize;
        this.e_2 = this.width = width;
        this.f = this.height = height;
        this.a_9 = this.frameRate = frameRate;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.pictureWidthHeightRatio = pictureWidthHeightRatio;
        this.maxPlayoutRate = maxPlayoutRate;
        this.i = channelCount;
        this.j = sampleRate;
        this.n = accessibilityChannel;
        this.selectionFlags = selectionFlags;
        this.roleFlags = roleFlags;
        this.f_3 = this.language = language;
        // A null list becomes a new, modifiable empty ArrayList, whereas the engine's Format
        // stores an unmodifiable empty list.
        this.a_6 = initializationData == null ? new ArrayList<>() : initializationData;
        this.a_7 = drmInitData;
        this.a_8 = subsampleOffsetUs;
        this.metadata = metadata;
    }

    /** createVideoSampleFormat(id, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate, initializationData, drmInitData) */
    public static qc a(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize, int width,
                       int height, float frameRate, List<byte[]> initializationData, rz drmInitData) {
        return new Format(id, null, null, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                0, 0, null, initializationData, drmInitData, Long.MAX_VALUE, null);
    }

    /** createTextSampleFormat(id, sampleMimeType, codecs, bitrate, selectionFlags, language, accessibilityChannel, drmInitData) */
    public static qc a(String id, String sampleMimeType, String codecs, int bitrate, int selectionFlags, String language,
                       int accessibilityChannel, rz drmInitData) {
        return new Format(id, null, null, sampleMimeType, codecs, bitrate, Format.NO_VALUE, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                Format.NO_VALUE, accessibilityChannel, selectionFlags, 0, language, null, drmInitData, Long.MAX_VALUE,
                null);
    }

    /** createContainerFormat(id, label, containerMimeType, sampleMimeType, codecs, bitrate, selectionFlags, roleFlags, language) */
    public static qc b(String id, String label, String containerMimeType, String sampleMimeType, String codecs,
                       int bitrate, int selectionFlags, int roleFlags, String language) {
        return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, selectionFlags, roleFlags, language, null, null,
                Long.MAX_VALUE, null);
    }

    /** copyWithMetadata */
    public qc a(wd metadata) {
        Metadata m = metadata == null || metadata instanceof Metadata ? (Metadata) metadata : new Metadata(metadata);
        return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, d_2, width, height, frameRate,
                pixelWidthHeightRatio, pictureWidthHeightRatio, maxPlayoutRate, i, j, n, selectionFlags, roleFlags,
                language, a_6, a_7, a_8, m);
    }

    /**
     * No equals or hashCode override follows, so two formats with equal values are still unequal
     * objects, unlike the engine's Format, which compares them field by field.
     */
    public int getPixelCount() {
        return width == Format.NO_VALUE || height == Format.NO_VALUE ? Format.NO_VALUE : width * height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(containerMimeType);
        dest.writeString(sampleMimeType);
        dest.writeString(codecs);
        dest.writeInt(bitrate);
        dest.writeInt(d_2);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(frameRate);
        dest.writeFloat(pixelWidthHeightRatio);
        dest.writeFloat(pictureWidthHeightRatio);
        dest.writeFloat(maxPlayoutRate);
        dest.writeInt(i);
        dest.writeInt(j);
        dest.writeInt(n);
        dest.writeInt(selectionFlags);
        dest.writeInt(roleFlags);
        dest.writeString(language);
        dest.writeInt(a_6.size());
        for (byte[] data : a_6) {
            dest.writeByteArray(data);
        }
        // drmInitData and metadata are never written here, unlike the engine's Format, which
        // parcels both.
        dest.writeLong(a_8);
    }

    public static final Creator<qc> CREATOR = new Creator<qc>() {
        @Override
        public qc createFromParcel(Parcel in) {
            String id = in.readString();
            String label = in.readString();
            String containerMimeType = in.readString();
            String sampleMimeType = in.readString();
            String codecs = in.readString();
            int bitrate = in.readInt();
            int maxInputSize = in.readInt();
            int width = in.readInt();
            int height = in.readInt();
            float frameRate = in.readFloat();
            float pixelRatio = in.readFloat();
            float pictureRatio = in.readFloat();
            float maxPlayoutRate = in.readFloat();
            int channelCount = in.readInt();
            int sampleRate = in.readInt();
            int accessibilityChannel = in.readInt();
            int selectionFlags = in.readInt();
            int roleFlags = in.readInt();
            String language = in.readString();
            int count = in.readInt();
            List<byte[]> initializationData = new ArrayList<>(count);
            for (int k = 0; k < count; k++) {
                initializationData.add(in.createByteArray());
            }
            long subsampleOffsetUs = in.readLong();
            // A copy read back from a parcel therefore has null drmInitData and metadata even when
            // the written format held them.
            return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width,
                    height, frameRate, pixelRatio, pictureRatio, maxPlayoutRate, channelCount, sampleRate,
                    accessibilityChannel, selectionFlags, roleFlags, language, initializationData, null,
                    subsampleOffsetUs, null);
        }

        @Override
        public qc[] newArray(int size) {
            return new qc[size];
        }
    };
}
