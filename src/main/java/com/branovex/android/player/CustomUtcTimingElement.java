/*
 * Immutable, parcelable value made of a scheme id, a scheme-specific value and a force flag.
 * Equality and hashing cover all three fields and tolerate null strings, and the parcel
 * constructor reads the fields back in the order writeToParcel writes them. DashPlayerPlugin turns
 * the scheme id and value into an aah and hands force to the DASH media source factory alongside
 * it.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.afs;

public final class CustomUtcTimingElement implements Parcelable {
    /**
     * An identifier for the scheme.
     */
    public final String schemeIdUri;

    /**
     * A scheme specific value.
     */
    public final String value;


    public final boolean force;

    /**
     * Reads must follow the order of writeToParcel exactly; any non-zero byte restores force as
     * true.
     */
    protected CustomUtcTimingElement(Parcel in) {
        schemeIdUri = in.readString();
        value = in.readString();
        force = in.readByte() != 0;
    }

    /**
     * @param schemeIdUri      An identifier for the scheme.
     * @param value            A scheme specific value.
     * @param force            Whether this element is forced.
     */
    public CustomUtcTimingElement(String schemeIdUri, String value, boolean force) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.force = force;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        CustomUtcTimingElement that = (CustomUtcTimingElement) other;
        return afs.a((Object) schemeIdUri, (Object) that.schemeIdUri) && afs.a((Object) value, (Object) that.value)
                && force == that.force;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Null strings contribute 0, so an element with both strings null and force false hashes
        // to 1237, the hash of Boolean false.
        result = 31 * result + (schemeIdUri != null ? schemeIdUri.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + Boolean.valueOf(force).hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Null strings appear as the text null.
        return schemeIdUri + ", " + value + ", force=" + force;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(schemeIdUri);
        parcel.writeString(value);
        // The flag is stored as a single byte, 1 or 0, matching the read in the parcel
        // constructor.
        parcel.writeByte((byte) (force ? 1 : 0));
    }


    public static final Creator<CustomUtcTimingElement> CREATOR = new Creator<CustomUtcTimingElement>() {
        @Override
        public CustomUtcTimingElement createFromParcel(Parcel in) {
            return new CustomUtcTimingElement(in);
        }

        @Override
        public CustomUtcTimingElement[] newArray(int size) {
            return new CustomUtcTimingElement[size];
        }
    };
}
