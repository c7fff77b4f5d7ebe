/*
 * Describes one selectable video rendition: bitrate, size, aspect ratios, frame rates, codecs,
 * MIME type, id and label, plus the track and group indices it came from. An instance is filled
 * from a MediaFormatInfo, can be turned back into one with getFormat, and moves between Android
 * components as a Parcelable. Equality and hashing use only the media properties and id, so label
 * and index fields never make two qualities differ. matchesFormat checks a quality against a
 * format with a looser MIME rule, and natural ordering puts higher bitrates first.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.MediaFormatInfo;
import mivevan.ObjectUtils;

public class VideoTrackQuality implements Parcelable, Comparable<VideoTrackQuality> {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * on one side without the other shifts every later value. Field initializers run before this
     * body, so the -1 and 1.0f defaults are overwritten by the parcelled values.
     */
    protected VideoTrackQuality(Parcel in) {
        bitrate = in.readInt();
        width = in.readInt();
        height = in.readInt();
        pixelWidthHeightRatio = in.readFloat();
        pictureWidthHeightRatio = in.readFloat();
        frameRate = in.readFloat();
        maxPlayoutRate = in.readFloat();
        codecs = in.readString();
        mimeType = in.readString();
        label = in.readString();
        trackIndex = in.readInt();
        originalTrackIndex = in.readInt();
        originalGroupIndex = in.readInt();
        id = in.readString();
    }

    public static final Creator<VideoTrackQuality> CREATOR = new Creator<VideoTrackQuality>() {
        @Override
        public VideoTrackQuality createFromParcel(Parcel in) {
            return new VideoTrackQuality(in);
        }

        @Override
        public VideoTrackQuality[] newArray(int size) {
            return new VideoTrackQuality[size];
        }
    };

    /**
     * Integer and rate fields start at -1 and the two ratios at 1.0f until a constructor or setter
     * fills them. These defaults also reach getLabel and getFormat when left unset.
     */
    private int bitrate = -1;
    private int width = -1;
    private int height = -1;
    private float pixelWidthHeightRatio = 1.0f;
    private float pictureWidthHeightRatio = 1.0f;
    private float frameRate = -1.0f;
    private float maxPlayoutRate = -1.0f;
    private String codecs;
    private String mimeType;
    private String id;
    private String label;
    /**
     * The index fields travel through the Parcel but are not copied from a format and are left out
     * of equals, hashCode and getFormat, so callers set them through their setters.
     */
    private int trackIndex = -1;
    private int originalTrackIndex = -1;
    private int originalGroupIndex = -1;

    public VideoTrackQuality(int bitrate) {
        super();
        this.bitrate = bitrate;
    }

    /**
     * Copies every media property from the format. The label is assigned directly while the rest
     * go through the setters, and the track and group indices keep their -1 defaults.
     */
    public VideoTrackQuality(MediaFormatInfo format) {
        this(format.bitrate);
        label = format.label;
        setId(format.id);
        setWidth(format.width);
        setHeight(format.height);
        setCodecs(format.codecs);
        setFrameRate(format.frameRate);
        setMaxPlayoutRate(format.maxPlayoutRate);
        setMimeType(format.sampleMimeType);
        setPixelWidthHeightRatio(format.pixelWidthHeightRatio);
        setPictureWidthHeightRatio(format.pictureWidthHeightRatio);
    }

    @Override
    public int compareTo(VideoTrackQuality o) {
        // Subtracts in reverse so sorting is descending by bitrate: with this at 800000 and o at
        // 500000 the result is -300000, which places this first.
        return o.bitrate - this.bitrate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoTrackQuality quality = (VideoTrackQuality) o;
        // Float fields are compared with ==, and label, trackIndex, originalTrackIndex and
        // originalGroupIndex take no part, so hashCode must stay in step with this exact field
        // list.
        return bitrate == quality.bitrate &&
                width == quality.width &&
                height == quality.height &&
                pixelWidthHeightRatio == quality.pixelWidthHeightRatio &&
                pictureWidthHeightRatio == quality.pictureWidthHeightRatio &&
                frameRate == quality.frameRate &&
                maxPlayoutRate == quality.maxPlayoutRate &&
                ObjectUtils.areEqual(codecs, quality.codecs) &&
                ObjectUtils.areEqual(mimeType, quality.mimeType) &&
                ObjectUtils.areEqual(id, quality.id);
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getCodecs() {
        return codecs;
    }

    public MediaFormatInfo getFormat() {
        // Rebuilds a video container format from the stored fields. The arguments passed as null
        // and 0 carry nothing from this object, and the track indices are not included.
        return MediaFormatInfo.createVideoContainerFormat(
                id, label, null, mimeType, codecs, bitrate, width, height, pixelWidthHeightRatio,
                pictureWidthHeightRatio, frameRate, maxPlayoutRate, null, 0, 0
        );
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return id for the quality
     */
    public String getId() {
        return id;
    }

    public String getLabel() {
        // A null or empty label falls back to the dimensions: width 1280 and height 720 give "1280
        // x 720", and unset sizes give "-1 x -1".
        if (label != null && !label.isEmpty()) {
            return label;
        }
        return width + " x " + height;
    }

    public float getMaxPlayoutRate() {
        return maxPlayoutRate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getOriginalGroupIndex() {
        return originalGroupIndex;
    }

    public int getOriginalTrackIndex() {
        return originalTrackIndex;
    }

    public float getPictureWidthHeightRatio() {
        return pictureWidthHeightRatio;
    }

    public float getPixelWidthHeightRatio() {
        return pixelWidthHeightRatio;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // The hash is built only from the fields that equals() compares.
        int result = 0;
        // Each step multiplies the running result by 31 before adding the next field's hash, so
        // field order changes the value; null strings contribute 0.
        result = 31 * result + Integer.valueOf(bitrate).hashCode();
        result = 31 * result + Integer.valueOf(width).hashCode();
        result = 31 * result + Integer.valueOf(height).hashCode();
        result = 31 * result + Float.valueOf(pixelWidthHeightRatio).hashCode();
        result = 31 * result + Float.valueOf(pictureWidthHeightRatio).hashCode();
        result = 31 * result + Float.valueOf(frameRate).hashCode();
        result = 31 * result + Float.valueOf(maxPlayoutRate).hashCode();
        result = 31 * result + (codecs != null ? codecs.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    public boolean matchesFormat(MediaFormatInfo format) {
        // Checks the same media fields as equals except id. The MIME type counts as matching
        // either when the sample MIME types agree or when the format's container MIME type is the
        // HLS playlist type, whatever its sample type is.
        return bitrate == format.bitrate &&
                width == format.width &&
                height == format.height &&
                pixelWidthHeightRatio == format.pixelWidthHeightRatio &&
                pictureWidthHeightRatio == format.pictureWidthHeightRatio &&
                frameRate == format.frameRate &&
                maxPlayoutRate == format.maxPlayoutRate &&
                ObjectUtils.areEqual(codecs, format.codecs) &&
                (ObjectUtils.areEqual(mimeType, format.sampleMimeType) || "application/x-mpegURL".equals(format.containerMimeType));
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxPlayoutRate(float maxPlayoutRate) {
        this.maxPlayoutRate = maxPlayoutRate;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setOriginalGroupIndex(int originalGroupIndex) {
        this.originalGroupIndex = originalGroupIndex;
    }

    public void setOriginalTrackIndex(int originalTrackIndex) {
        this.originalTrackIndex = originalTrackIndex;
    }

    public void setPictureWidthHeightRatio(float pictureWidthHeightRatio) {
        this.pictureWidthHeightRatio = pictureWidthHeightRatio;
    }

    public void setPixelWidthHeightRatio(float pixelWidthHeightRatio) {
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Builds a debugging string of the media fields and id; label and the index fields are not
        // included.
        return "VideoTrackQuality {" +
                "bitrate = " + bitrate +
                "width = " + width +
                ", height = " + height +
                ", pixel ratio = " + pixelWidthHeightRatio +
                ", picture ratio = " + pictureWidthHeightRatio +
                ", frameRate = " + frameRate +
                ", frameRate = " + maxPlayoutRate +
                ", codecs = " + codecs +
                ", mimeType = " + mimeType +
                ", id = " + id +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bitrate);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(pixelWidthHeightRatio);
        dest.writeFloat(pictureWidthHeightRatio);
        dest.writeFloat(frameRate);
        dest.writeFloat(maxPlayoutRate);
        dest.writeString(codecs);
        dest.writeString(mimeType);
        // Label is written here even though equals ignores it, so an instance rebuilt from the
        // Parcel keeps its display text.
        dest.writeString(label);
        dest.writeInt(trackIndex);
        dest.writeInt(originalTrackIndex);
        dest.writeInt(originalGroupIndex);
        dest.writeString(id);
    }
}
