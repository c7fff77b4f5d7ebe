/*
 * Describes an externally supplied subtitle or thumbnail track as an immutable value that can
 * travel through an Android Parcel. Callers normally build one with SubtitleBuilder or
 * ThumbnailBuilder, whose get() calls the public constructor with the fields that kind of track
 * uses and placeholders for the rest. The public constructor rejects a null type or URL, while the
 * Parcel constructor restores the fields in the order writeToParcel wrote them. equals and
 * hashCode cover all nine fields, so two tracks built from the same values compare equal.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.afs;

public class SideloadedTrack implements Parcelable {
    public final Type trackType;
    public final String url;
    public final String mimeType;
    public final long intervalMs;
    public final long gridWidth;
    public final long gridHeight;
    public final String language;
    public final String label;
    public final String kind;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other shifts every later value. Unlike the public constructor, it does no null checks.
     */
    protected SideloadedTrack(Parcel in) {
        trackType = (Type) in.readSerializable();
        url = in.readString();
        mimeType = in.readString();
        intervalMs = in.readLong();
        gridWidth = in.readLong();
        gridHeight = in.readLong();
        language = in.readString();
        label = in.readString();
        kind = in.readString();
    }

    public SideloadedTrack(Type trackType, String url, String mimeType, long intervalMs, long gridWidth, long gridHeight,
                           String language, String label, String kind) {
        // Type and URL are the only required values, so a builder whose url() was never called
        // fails here when get() runs.
        if (trackType == null) {
            throw new IllegalArgumentException("Track type can't be null");
        }
        if (url == null) {
            throw new IllegalArgumentException("Url can't be null");
        }
        this.trackType = trackType;
        this.url = url;
        this.mimeType = mimeType;
        this.intervalMs = intervalMs;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.language = language;
        this.label = label;
        this.kind = kind;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SideloadedTrack that = (SideloadedTrack) o;

        // Type is an enum, so an identity comparison is enough; the three long fields compare by
        // value.
        return trackType == that.trackType
            && afs.a(url, that.url)
            && afs.a(mimeType, that.mimeType)
            && (intervalMs == that.intervalMs) && (gridWidth == that.gridWidth) && (gridHeight == that.gridHeight)
            && afs.a(language, that.language) && afs.a(label, that.label) && afs.a(kind, that.kind);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Starting from 0 and multiplying by 31 before each field makes field order matter, so
        // swapping the gridWidth and gridHeight values usually changes the hash.
        result = 31 * result + Integer.valueOf(trackType.ordinal()).hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + Long.valueOf(intervalMs).hashCode();
        result = 31 * result + Long.valueOf(gridWidth).hashCode();
        result = 31 * result + Long.valueOf(gridHeight).hashCode();
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // trackType is written as a Serializable so the Parcel constructor can cast it back to
        // Type.
        dest.writeSerializable(trackType);
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeLong(intervalMs);
        dest.writeLong(gridWidth);
        dest.writeLong(gridHeight);
        dest.writeString(language);
        dest.writeString(label);
        dest.writeString(kind);
    }

    public static final Parcelable.Creator<SideloadedTrack> CREATOR = new Parcelable.Creator<SideloadedTrack>() {
        @Override
        public SideloadedTrack createFromParcel(Parcel in) {
            return new SideloadedTrack(in);
        }

        @Override
        public SideloadedTrack[] newArray(int size) {
            return new SideloadedTrack[size];
        }
    };

    public enum Type {
        SUBTITLE, THUMBNAIL
    }

    /**
     * The self-typed parameter T lets url() and mimeType() return the concrete builder, so calls
     * like new SubtitleBuilder().url(u).language(l) chain without casts. The private constructor
     * limits subclasses to classes nested in SideloadedTrack.
     */
    public static abstract class Builder<T extends Builder> {
        protected String url;
        protected String mimeType;

        private Builder() {
        }

        /**
         * Returns this, cast to T, for the two builders defined here, and null for any other
         * subclass.
         */
        public T url(String url) {
            this.url = url;
            if (this instanceof ThumbnailBuilder) {
                return (T) this;
            }
            if (this instanceof SubtitleBuilder) {
                return (T) this;
            }
            return null;
        }

        public T mimeType(String mimeType) {
            this.mimeType = mimeType;
            return (T) this;
        }

        protected abstract SideloadedTrack createTrack();

        /**
         * Each call builds a new track from the builder's current fields, so one builder can
         * produce several tracks.
         */
        public SideloadedTrack get() {
            return createTrack();
        }
    }
    public static final class SubtitleBuilder extends Builder<SubtitleBuilder> {
        private String language;
        private String label;
        private String kind;

        public SubtitleBuilder() {
        }

        @Override
        protected SideloadedTrack createTrack() {
            // Subtitle tracks carry -1 in all three thumbnail fields.
            return new SideloadedTrack(Type.SUBTITLE, url, mimeType, -1, -1, -1, language, label, kind);
        }

        public SubtitleBuilder language(String language) {
            this.language = language;
            return this;
        }

        public SubtitleBuilder label(String label) {
            this.label = label;
            return this;
        }

        public SubtitleBuilder kind(String kind) {
            this.kind = kind;
            return this;
        }

    }

    public static final class ThumbnailBuilder extends Builder<ThumbnailBuilder> {
        private long intervalMs;
        private long gridWidth;
        private long gridHeight;

        public ThumbnailBuilder() {
        }

        @Override
        protected SideloadedTrack createTrack() {
            // Thumbnail tracks carry null language, label and kind; intervalMs and the grid sizes
            // stay 0 unless their setters were called.
            return new SideloadedTrack(Type.THUMBNAIL, url, mimeType, intervalMs, gridWidth, gridHeight, null, null, null);
        }

        public ThumbnailBuilder intervalMs(long intervalMs) {
            this.intervalMs = intervalMs;
            return this;
        }

        public ThumbnailBuilder gridWidth(long gridWidth) {
            this.gridWidth = gridWidth;
            return this;
        }

        public ThumbnailBuilder gridHeight(long gridHeight) {
            this.gridHeight = gridHeight;
            return this;
        }
    }
}
