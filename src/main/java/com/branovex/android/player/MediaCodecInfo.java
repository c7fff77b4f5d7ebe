/*
 * Value object pairing a MIME type with a codec name that can travel through a Parcel; equality
 * and the hash code both use the two fields, and either field may be null.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.afs;

public class MediaCodecInfo implements Parcelable{

    /**
     * Reads the fields in the order writeToParcel writes them, mimeType then codecName; changing
     * one order without the other swaps the two values.
     */
    protected MediaCodecInfo(Parcel in) {
        mimeType = in.readString();
        codecName = in.readString();
    }

    public static final Creator<MediaCodecInfo> CREATOR = new Creator<MediaCodecInfo>() {
        @Override
        public MediaCodecInfo createFromParcel(Parcel in) {
            return new MediaCodecInfo(in);
        }

        @Override
        public MediaCodecInfo[] newArray(int size) {
            return new MediaCodecInfo[size];
        }
    };

    public final String mimeType;
    public final String codecName;

    public MediaCodecInfo(String mimeType, String codecName) {
        this.mimeType = mimeType;
        this.codecName = codecName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaCodecInfo mediaCodecInfo = (MediaCodecInfo) o;
        return afs.a(mimeType, mediaCodecInfo.mimeType) && afs.a(codecName, mediaCodecInfo.codecName);
    }

    @Override
    public int hashCode() {
        // Folds both fields with the multiplier 31, counting a null field as 0, so objects equal
        // by field hash alike; with both fields null the result is 0.
        int result = 0;
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (codecName != null ? codecName.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(codecName);
    }
}
