/*
 * Immutable, parcelable value naming how live playback catches up, with a lower and an upper time
 * threshold and a speed coefficient. Instances come from the Builder, whose none, seek and speed
 * methods each set all four fields for their mode, or from a Parcel. Equality and hashing cover
 * all four fields.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration for live catchup: none, by playback speed or by seeking.
 */
public final class CatchupConfiguration implements Parcelable {
    /**
     * Built from an untouched Builder, so type NONE, both thresholds 0 and speedCoefficient 0.
     */
    public static CatchupConfiguration DEFAULT = new Builder().get();

    public enum Type {
        NONE,
        SPEED,
        SEEK
    }

    public final Type type;
    public final long lowerTimeThresholdMs;
    public final long upperTimeThresholdMs;

    public final float speedCoefficient;
    
    protected CatchupConfiguration(Parcel in) {
        // Fields are read in the order writeToParcel writes them. The type travels as its ordinal,
        // so an ordinal outside the enum throws ArrayIndexOutOfBoundsException and reordering the
        // constants changes what a stored ordinal means.
        type = Type.values()[in.readInt()];
        lowerTimeThresholdMs = in.readLong();
        upperTimeThresholdMs = in.readLong();
        speedCoefficient = in.readFloat();
    }

    private CatchupConfiguration(Type type, long lowerTimeThresholdMs, long upperTimeThresholdMs, float speedCoefficient) {
        this.type = type;
        this.lowerTimeThresholdMs = lowerTimeThresholdMs;
        this.upperTimeThresholdMs = upperTimeThresholdMs;
        this.speedCoefficient = speedCoefficient;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override 
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CatchupConfiguration that = (CatchupConfiguration) o;

        if (type != that.type) return false;
        if (lowerTimeThresholdMs != that.lowerTimeThresholdMs) return false;
        if (upperTimeThresholdMs != that.upperTimeThresholdMs) return false;
        return speedCoefficient == that.speedCoefficient;
    }

    @Override 
    public int hashCode() {
        int result = 17;
        // Each field is boxed for its own hashCode and folded in with the 17/31 scheme; the type
        // contributes its ordinal.
        result = 31 * result + Integer.valueOf(type.ordinal()).hashCode();
        result = 31 * result + Long.valueOf(lowerTimeThresholdMs).hashCode();
        result = 31 * result + Long.valueOf(upperTimeThresholdMs).hashCode();
        result = 31 * result + Float.valueOf(speedCoefficient).hashCode();
        return result;
    }

    @Override 
    public String toString() {
        return "CatchupConfiguration type=" + type + ", lowerTimeThresholdMs=" + lowerTimeThresholdMs + ", upperTimeThresholdMs=" + upperTimeThresholdMs + ", speedCoefficient=" + speedCoefficient;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeInt(this.type.ordinal());
        dest.writeLong(this.lowerTimeThresholdMs);
        dest.writeLong(this.upperTimeThresholdMs);
        dest.writeFloat(this.speedCoefficient);
    }

    /**
     * Parcelable uses this to rebuild instances from a Parcel and to create typed arrays.
     */
    public static final Creator<CatchupConfiguration> CREATOR = new Creator<CatchupConfiguration>() {
        @Override
        public CatchupConfiguration createFromParcel(Parcel source) {
            return new CatchupConfiguration(source);
        }

        @Override
        public CatchupConfiguration[] newArray(int size) {
            return new CatchupConfiguration[size];
        }
    };

    public static class Builder {
        private Type type = Type.NONE;
        private long lowerTimeThresholdMs;
        private long upperTimeThresholdMs;
        private float speedCoefficient;

        public Builder() {
        }

        /**
         * Starts from an existing configuration, so a single mode or value can be changed while
         * the rest is kept.
         */
        public Builder(CatchupConfiguration config) {
            this.type = config.type;
            this.lowerTimeThresholdMs = config.lowerTimeThresholdMs;
            this.upperTimeThresholdMs = config.upperTimeThresholdMs;
            this.speedCoefficient = config.speedCoefficient;
        }

        /**
         * No checks happen here, only in speed(). Each call returns a new instance, so the builder
         * can be reused.
         */
        public CatchupConfiguration get() {
            return new CatchupConfiguration(this.type, this.lowerTimeThresholdMs, this.upperTimeThresholdMs, this.speedCoefficient);
        }

        /**
         * Disables live catchup
         * @return this builder
         */
        public Builder none() {
            // Thresholds are zeroed and the coefficient set to 1 so nothing from an earlier mode
            // carries over.
            this.type = Type.NONE;
            this.lowerTimeThresholdMs = 0;
            this.upperTimeThresholdMs = 0;
            this.speedCoefficient = 1;
            return this;
        }

        /**
         * Seek to live edge when the difference between now and the current playback position gets bigger than {@code catchupTimeMs}
         * @param catchupTimeMs upper time threshold in milliseconds
         * @return this builder
         */
        public Builder seek(final long catchupTimeMs) {
            this.type = Type.SEEK;
            // The lower threshold is zeroed and the coefficient set to 1, so values left by an
            // earlier speed() call do not carry over.
            this.lowerTimeThresholdMs = 0;
            this.upperTimeThresholdMs = catchupTimeMs;
            this.speedCoefficient = 1;
            return this;
        }

        /**
         * Catch up by changing the playback speed
         * @param lowerThresholdMs lower time threshold in milliseconds
         * @param upperThresholdMs upper time threshold in milliseconds
         * @param speedCoefficient playback speed used to catch up, at least 1
         * @return this builder
         * @throws IllegalArgumentException if {@code speedCoefficient} is below 1
         */
        public Builder speed(final long lowerThresholdMs, final long upperThresholdMs, final float speedCoefficient) {
            // Checked before any field changes, so a rejected call leaves the builder as it was:
            // 1.2 switches to SPEED, 0.9 throws. The two thresholds are not checked against each
            // other.
            if (speedCoefficient < 1) {
                throw new IllegalArgumentException("Playback speed < 1f not supported!");
            }

            this.type = Type.SPEED;
            this.lowerTimeThresholdMs = lowerThresholdMs;
            this.upperTimeThresholdMs = upperThresholdMs;
            this.speedCoefficient = speedCoefficient;
            return this;
        }
    }

}
