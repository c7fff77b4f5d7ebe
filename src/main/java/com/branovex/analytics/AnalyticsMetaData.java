/*
 * Carries the playback details an analytics session needs (live flag, asset ID, viewer ID,
 * duration in seconds and a bundle of extra values) and lets them travel between Android
 * components as a Parcelable. The asset ID and live flag are fixed at construction, while the
 * viewer ID and duration are set later by callers.
 */
package com.branovex.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsMetaData implements Parcelable {

    public final boolean live;

    public final String assetId;

    public String viewerId;

    public int durationSeconds;

    public final Bundle extra;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one method without
     * the other shifts every later field.
     */
    protected AnalyticsMetaData(Parcel in) {
        live = in.readByte() == 1;
        assetId = in.readString();
        viewerId = in.readString();
        durationSeconds = in.readInt();
        // The class's own loader lets the bundle restore custom Parcelable values placed in extra.
        extra = in.readBundle(this.getClass().getClassLoader());
    }

    /**
     * @param assetId ID of playing asset, must not be <code>null</code>
     */
    public AnalyticsMetaData(boolean isLive, String assetId) {
        if (assetId == null) {
            throw new NullPointerException("NULL asset ID not permitted!");
        }
        this.live = isLive;
        this.assetId = assetId;

        // A fresh empty bundle means extra is never null here, while viewerId stays null and
        // durationSeconds 0 until assigned.
        this.extra = new Bundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.live ? 1 : 0));
        dest.writeString(this.assetId);
        dest.writeString(this.viewerId);
        dest.writeInt(this.durationSeconds);
        dest.writeBundle(this.extra);
    }

    public static final Creator<AnalyticsMetaData> CREATOR = new Creator<AnalyticsMetaData>() {
        @Override
        public AnalyticsMetaData createFromParcel(Parcel source) {
            return new AnalyticsMetaData(source);
        }

        @Override
        public AnalyticsMetaData[] newArray(int size) {
            return new AnalyticsMetaData[size];
        }
    };
}
