/*
 * Carries what a player needs to fetch thumbnail images for one track: the source URL, thumbnail
 * and grid sizes, period timing, segment numbering, and cache flags. Values arrive through setters
 * or, for size and bitrate, from a format object. Relative URLs are resolved against the directory
 * of a manifest URL, and per-segment URLs come from a representation object that must be set
 * first. The Parcel constructor and writeToParcel share one field order; the representation is not
 * part of the parcel form.
 */
package com.branovex.android.player.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.utils.Log;

import mivevan.aad;
import mivevan.qc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ThumbnailDataTrack implements Parcelable {
    /**
     * Values accepted by setType; a track starts at TYPE_UNKNOWN until setType is called.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_JPEG_TEMPLATE = 1;
    public static final int TYPE_WEBVTT_INDEX = 2;
    public static final int TYPE_BIF = 3;

    /**
     * Source retention only, so the marker serves tooling and leaves nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThumbnailFormat {}

    private static final String TAG = "ThumbnailDataTrack";

    /**
     * Used only by getSegmentUrl and never written to a parcel, so a restored copy has it null.
     */
    private aad.a representation;
    private String url;
    private long periodStartMs;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private long startSegmentNumber;
    private long templateDuration;
    private int bitrate;
    private long periodDurationMs;
    private long timeMs;
    private int type;
    private int maxIndex;
    private int gridWidth;
    private int gridHeight;
    /**
     * Caching starts enabled and preservation disabled; both flags survive parceling as single
     * bytes.
     */
    private boolean enableCache = true;
    private boolean preserveCache = false;
    private boolean sideloaded;

    public ThumbnailDataTrack() {
    }

    /**
     * Fills width, height and bitrate from the format; every other field keeps its default,
     * including caching enabled.
     */
    public ThumbnailDataTrack(qc formatInfo) {
        this();

        setThumbnailWidth(formatInfo.e_2);
        setThumbnailHeight(formatInfo.f);
        setBitrate(formatInfo.c);
    }

    /**
     * Field order must match writeToParcel exactly; the three flags are read back as bytes, where
     * any nonzero value means true.
     */
    protected ThumbnailDataTrack(Parcel in) {
        periodStartMs = in.readLong();
        thumbnailWidth = in.readInt();
        thumbnailHeight = in.readInt();
        startSegmentNumber = in.readLong();
        templateDuration = in.readLong();
        bitrate = in.readInt();
        periodDurationMs = in.readLong();
        url = in.readString();
        timeMs = in.readLong();
        maxIndex = in.readInt();
        gridWidth = in.readInt();
        gridHeight = in.readInt();
        enableCache = in.readByte() != 0;
        preserveCache = in.readByte() != 0;
        sideloaded = in.readByte() != 0;
    }

    /**
     * Determines if the URL of this track is relative
     */
    public boolean isRelativeUrl() {
        // A URL with no scheme counts as relative, for example 'thumbs/sprite.jpg'.
        Uri uri = Uri.parse(getUrl());
        return uri.getScheme() == null || uri.isRelative();
    }

    private String getAbsoluteUrl(String thumbnailUrl, final String manifestUrl) {
        Uri uri = Uri.parse(thumbnailUrl);
        String absoluteUrl = thumbnailUrl;

        if (uri.getScheme() == null || uri.isRelative()) {
            if (manifestUrl != null) {
                String baseUrl = manifestUrl.substring(0, manifestUrl.lastIndexOf("/"));
                absoluteUrl = baseUrl + "/" + thumbnailUrl;
            } else {
                // With no manifest, a warning is logged and the relative URL is returned as is, so
                // callers can still get a relative result.
                Log.w(TAG, "Provided URL '" + thumbnailUrl + "' seems to be relative, but no manifest was specified, so no absolute URL could be generated!");
            }
        }

        return absoluteUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAbsoluteUrl(final String manifestUrl) {
        return getAbsoluteUrl(getUrl(), manifestUrl);
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public long getPeriodDurationMs() {
        return periodDurationMs;
    }

    public long getPeriodStartMs() {
        return periodStartMs;
    }

    /**
     * Needs setRepresentation first; with a null representation this throws a
     * NullPointerException.
     */
    public Uri getSegmentUrl(int index) {
        return representation.a(index).a(representation.a_5);
    }

    public long getStartSegmentNumber() {
        return startSegmentNumber;
    }

    public long getTemplateDuration() {
        return templateDuration;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public boolean isPreserveCache() {
        return preserveCache;
    }

    public boolean isSideloaded() {
        return sideloaded;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public void setPeriodDurationMs(long periodDurationMs) {
        this.periodDurationMs = periodDurationMs;
    }

    public void setPeriodStartMs(long periodStartMs) {
        this.periodStartMs = periodStartMs;
    }

    public void setPreserveCache(boolean preserveCache) {
        this.preserveCache = preserveCache;
    }

    public void setRepresentation(aad.a representation) {
        this.representation = representation;
    }

    public void setSideloaded(boolean sideloaded) {
        this.sideloaded = sideloaded;
    }

    public void setStartSegmentNumber(long startSegmentNumber) {
        this.startSegmentNumber = startSegmentNumber;
    }

    public void setTemplateDuration(long templateDuration) {
        this.templateDuration = templateDuration;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }

    public void setType(@ThumbnailFormat int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read at the same position in the Parcel
        // constructor.
        dest.writeLong(periodStartMs);
        dest.writeInt(thumbnailWidth);
        dest.writeInt(thumbnailHeight);
        dest.writeLong(startSegmentNumber);
        dest.writeLong(templateDuration);
        dest.writeInt(bitrate);
        dest.writeLong(periodDurationMs);
        dest.writeString(url);
        dest.writeLong(timeMs);
        dest.writeInt(maxIndex);
        dest.writeInt(gridWidth);
        dest.writeInt(gridHeight);
        dest.writeByte((byte) (enableCache ? 1 : 0));
        dest.writeByte((byte) (preserveCache ? 1 : 0));
        dest.writeByte((byte) (sideloaded ? 1 : 0));
    }

    public static final Parcelable.Creator<ThumbnailDataTrack> CREATOR = new Parcelable.Creator<ThumbnailDataTrack>() {
        @Override
        public ThumbnailDataTrack createFromParcel(Parcel in) {
            return new ThumbnailDataTrack(in);
        }

        @Override
        public ThumbnailDataTrack[] newArray(int size) {
            return new ThumbnailDataTrack[size];
        }
    };
}
