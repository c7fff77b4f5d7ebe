package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.afs;
import mivevan.qc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * Configuration for the adaptive bitrate algorithm
 */
public class AbrConfiguration implements Parcelable {
    /**
     * Source-only marker for int parameters that must be one of the METHOD_ constants; nothing
     * checks it at runtime, so method() does its own check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AbrMethod {
    }

    /**
     * The default ABR method. Always used if {@link #ENABLED} is false.
     */
    public static final int METHOD_EXO = 1;

    /**
     * Non-default methods take effect only if ENABLED is true at the moment Builder.get() runs.
     */
    public static final int METHOD_ITERATE = 2;

    public static final int METHOD_FLIP = 3;

    public static final int METHOD_COMMON_NBA = 4;

    /**
     * The default ABR method.
     */
    public static final int DEFAULT_METHOD = 1;

    /**
     * The default minimum duration, in microseconds, for a quality increase.
     */
    public static final long DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US = 10_000_000;

    /**
     * The default maximum duration, in microseconds, for a quality decrease.
     */
    public static final long DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US = 25_000_000;

    /**
     * The default duration, in microseconds, to retain after a discard.
     */
    public static final long DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US = 25_000_000;

    /**
     * The default safety buffer size, in microseconds.
     */
    public static final long DEFAULT_SAFE_BUFFER_SIZE_US = 1_000_000;

    /**
     * The default factor to multiply the download time with.
     */
    public static final float DEFAULT_DOWNLOAD_TIME_FACTOR = 1.25f;
    /**
     * The default maximum initial bitrate, in bits/sec.
     */
    public static final long DEFAULT_MAX_INITIAL_BITRATE = 800000;

    /**
     * The default fraction of the available bandwidth that the selector should consider available
     * for use.
     */
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

    /**
     * The default initial track selection (-1 == none).
     */
    public static final int DEFAULT_INITIAL_TRACK_SELECTION = -1;

    /**
     * By default the initial track selection is not kept.
     */
    public static final boolean DEFAULT_KEEP_INITIAL_TRACK_SELECTION = false;

    /**
     * The Builder initializes these four fields with its own literals rather than these constants,
     * so changing a default here does not change what a new Builder uses.
     */
    public static final int DEFAULT_PERCENTILE_WEIGHT = 2000;

    public static final float DEFAULT_DEGRADATION_PENALTY = 0.2F;

    public static final float DEFAULT_DEGRADATION_RECOVERY = 0.025F;

    public static final int DEFAULT_DEGRADATION_SAMPLES = 8;

    /**
     * Whether the configured ABR method is used. If false, {@link #METHOD_EXO} is always used.
     */
    public static boolean ENABLED = true;


    /**
     * Null means no manual selection is set.
     */
    public static final qc DEFAULT_MANUAL_SELECTION = null;

    /**
     * The maximum initial bitrate, in bits/sec.
     */
    public final long maxInitialBitrate;
    /**
     * The duration of time for which we require the selected quality to be stable before switching
     * to a higher quality.
     */
    public final long minDurationForQualityIncreaseUs;
    /**
     * The duration of time for which we require the selected quality to be stable before switching
     * to a lower quality.
     */
    public final long maxDurationForQualityDecreaseUs;

    /**
     * How many µsecs to keep when data is discarded.
     */
    public final long minDurationToRetainAfterDiscardUs;
    /**
     * The size, in µsecs, of the safety zone kept when data is discarded.
     */
    public final long safeBufferSizeUs;


    /**
     * A constant to multiply the download time with.
     */
    public final float downloadTimeFactor;
    /**
     * The fraction of measured available bandwidth that we should use. For example, if this is set
     * to 0.75 then we consider only 75% of the measured bandwidth.
     */
    public final float bandwidthFraction;

    /**
     * The manually selected quality, or null if none is set.
     */
    final qc manualSelection;

    /**
     * A manually selected track index for the initial track selection. Default: -1
     */
    public final int initialTrackSelection;

    /**
     * Whether the initial track selection is kept.
     */
    public final boolean keepInitialSelection;

    /**
     * The adaptive bitrate method to use
     */
    public final int method;

    /**
     * The percentile weight.
     */
    public final int percentileWeight;

    /**
     * The degradation penalty.
     */
    public final float degradationPenalty;

    /**
     * The degradation recovery.
     */
    public final float degradationRecovery;

    /**
     * The minimum number of degradation samples.
     */
    public final int minDegradationSamples;

    /**
     * Private, so instances come only from Builder.get() or from a Parcel. The argument order is
     * the same as the field order in writeToParcel.
     */
    private AbrConfiguration(long maxInitialBitrate, long minDurationForQualityIncreaseUs, long maxDurationForQualityDecreaseUs, long minDurationToRetainAfterDiscardUs, long safeBufferSizeUs, float downloadTimeFactor, float bandwidthFraction, qc manualSelection, int initialTrackSelection, boolean keepInitialSelection, int method, int percentileWeight, float degradationPenalty, float degradationRecovery, int minDegradationSamples) {
        this.maxInitialBitrate = maxInitialBitrate;
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseUs;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseUs;
        this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardUs;
        this.safeBufferSizeUs = safeBufferSizeUs;
        this.downloadTimeFactor = downloadTimeFactor;
        this.bandwidthFraction = bandwidthFraction;
        this.manualSelection = manualSelection;
        this.initialTrackSelection = initialTrackSelection;
        this.keepInitialSelection = keepInitialSelection;
        this.method = method;
        this.percentileWeight = percentileWeight;
        this.degradationPenalty = degradationPenalty;
        this.degradationRecovery = degradationRecovery;
        this.minDegradationSamples = minDegradationSamples;
    }

    /**
     * Returns a builder seeded with every field of this configuration, so a modified copy can be
     * built while this instance stays unchanged.
     */
    public Builder update() {
        return new Builder(this);
    }

    public static final Parcelable.Creator<AbrConfiguration> CREATOR
            = new Parcelable.Creator<AbrConfiguration>() {
        public AbrConfiguration createFromParcel(Parcel in) {
            return new AbrConfiguration(in);
        }

        @Override
        public AbrConfiguration[] newArray(int size) {
            return new AbrConfiguration[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: five longs, two floats, the parcelable, an
     * int, the boolean as an int, two ints, two floats and an int. A new field must take the same
     * position in both methods, or every later value is read into the wrong field. Only 1 reads as
     * true; any other stored int reads as false.
     */
    AbrConfiguration(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readFloat(), in.readFloat(), in.readParcelable(AbrConfiguration.class.getClassLoader()), in.readInt(), in.readInt() == 1, in.readInt(), in.readInt(), in.readFloat(), in.readFloat(), in.readInt());
    }


    /**
     * Equality covers only the fields up to and including method. percentileWeight,
     * degradationPenalty, degradationRecovery and minDegradationSamples are not compared, so two
     * configurations that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbrConfiguration that = (AbrConfiguration) o;

        if (maxInitialBitrate != that.maxInitialBitrate) {
            return false;
        }
        if (minDurationForQualityIncreaseUs != that.minDurationForQualityIncreaseUs) {
            return false;
        }
        if (maxDurationForQualityDecreaseUs != that.maxDurationForQualityDecreaseUs) {
            return false;
        }
        if (minDurationToRetainAfterDiscardUs != that.minDurationToRetainAfterDiscardUs) {
            return false;
        }
        if (safeBufferSizeUs != that.safeBufferSizeUs) {
            return false;
        }
        if (downloadTimeFactor != that.downloadTimeFactor) {
            return false;
        }
        if (bandwidthFraction != that.bandwidthFraction) {
            return false;
        }
        if (!afs.a(manualSelection, that.manualSelection)) {
            return false;
        }
        if (initialTrackSelection != that.initialTrackSelection) {
            return false;
        }
        if (keepInitialSelection != that.keepInitialSelection) {
            return false;
        }
        return (method == that.method);

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hashes the same fields that equals compares, so equal instances get equal hashes.
     * Long.hashCode XORs the high and low 32 bits; 10_000_000, for example, hashes to 10_000_000.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Long.valueOf(maxInitialBitrate).hashCode();
        result = 31 * result + Long.valueOf(minDurationForQualityIncreaseUs).hashCode();
        result = 31 * result + Long.valueOf(maxDurationForQualityDecreaseUs).hashCode();
        result = 31 * result + Long.valueOf(minDurationToRetainAfterDiscardUs).hashCode();
        result = 31 * result + Long.valueOf(safeBufferSizeUs).hashCode();
        result = 31 * result + Float.valueOf(downloadTimeFactor).hashCode();
        result = 31 * result + Float.valueOf(bandwidthFraction).hashCode();
        result = 31 * result + (manualSelection != null ? manualSelection.hashCode() : 0);
        result = 31 * result + Integer.valueOf(initialTrackSelection).hashCode();
        result = 31 * result + Boolean.valueOf(keepInitialSelection).hashCode();
        result = 31 * result + Integer.valueOf(method).hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AbrConfiguration{");
        sb.append("maxInitialBitrate=").append(maxInitialBitrate);
        sb.append(", minDurationForQualityIncreaseUs=").append(minDurationForQualityIncreaseUs);
        sb.append(", maxDurationForQualityDecreaseUs=").append(maxDurationForQualityDecreaseUs);
        sb.append(", bandwidthFraction=").append(bandwidthFraction);
        sb.append(", initialTrackSelection=").append(initialTrackSelection);
        sb.append(", keepInitialSelection=").append(keepInitialSelection);
        sb.append(", method=").append(method);
        sb.append(", minDurationToRetainAfterDiscardUs=").append(minDurationToRetainAfterDiscardUs);
        sb.append(", safeBufferSizeUs=").append(safeBufferSizeUs);
        sb.append(", downloadTimeFactor=").append(downloadTimeFactor);
        sb.append(", manualSelection=").append(manualSelection);
        sb.append(", percentileWeight=").append(percentileWeight);
        sb.append(", degradationPenalty=").append(degradationPenalty);
        sb.append(", degradationRecovery=").append(degradationRecovery);
        sb.append(", minDegradationSamples=").append(minDegradationSamples);
        sb.append('}');
        return sb.toString();
    }

    /**
     * This order is the format that AbrConfiguration(Parcel) reads back, field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(maxInitialBitrate);
        dest.writeLong(minDurationForQualityIncreaseUs);
        dest.writeLong(maxDurationForQualityDecreaseUs);
        dest.writeLong(minDurationToRetainAfterDiscardUs);
        dest.writeLong(safeBufferSizeUs);
        dest.writeFloat(downloadTimeFactor);
        dest.writeFloat(bandwidthFraction);
        dest.writeParcelable(manualSelection, 0);
        dest.writeInt(initialTrackSelection);
        // Stored as 1 or 0 because the constructor reads it back with readInt() == 1.
        dest.writeInt(keepInitialSelection ? 1 : 0);
        dest.writeInt(method);
        dest.writeInt(percentileWeight);
        dest.writeFloat(degradationPenalty);
        dest.writeFloat(degradationRecovery);
        dest.writeInt(minDegradationSamples);
    }


    /**
     * A builder to create a new AbrConfiguration
     */
    public static class Builder {

        private long maxInitialBitrate;
        private long minDurationForQualityIncreaseUs;
        private long maxDurationForQualityDecreaseUs;
        private long minDurationToRetainAfterDiscardUs;
        private long safeBufferSizeUs;
        private float downloadTimeFactor;
        private float bandwidthFraction;
        /**
         * These initializers supply the values for fields that the no-arg constructor does not
         * set.
         */
        private qc manualSelection = DEFAULT_MANUAL_SELECTION;
        private int initialTrackSelection = -1;
        private boolean keepInitialSelection = false;
        private int method = METHOD_EXO;
        private int percentileWeight = 2000;
        private float degradationPenalty = 0.2f;
        private float degradationRecovery = 0.025f;
        private int minDegradationSamples = 8;

        /**
         * Creates a new builder and takes the default values defined in {@link AbrConfiguration}
         */
        public Builder() {
            maxInitialBitrate = DEFAULT_MAX_INITIAL_BITRATE;
            minDurationForQualityIncreaseUs = DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US;
            maxDurationForQualityDecreaseUs = DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US;
            downloadTimeFactor = DEFAULT_DOWNLOAD_TIME_FACTOR;
            minDurationToRetainAfterDiscardUs = DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US;
            safeBufferSizeUs = DEFAULT_SAFE_BUFFER_SIZE_US;
            bandwidthFraction = DEFAULT_BANDWIDTH_FRACTION;
            method = METHOD_EXO;
        }


        /**
         * Copies all fifteen fields, including the ones equals ignores. update() uses this
         * constructor.
         */
        public Builder(AbrConfiguration abrConfiguration) {
            maxInitialBitrate = abrConfiguration.maxInitialBitrate;
            minDurationForQualityIncreaseUs = abrConfiguration.minDurationForQualityIncreaseUs;
            maxDurationForQualityDecreaseUs = abrConfiguration.maxDurationForQualityDecreaseUs;
            minDurationToRetainAfterDiscardUs = abrConfiguration.minDurationToRetainAfterDiscardUs;
            safeBufferSizeUs = abrConfiguration.safeBufferSizeUs;
            downloadTimeFactor = abrConfiguration.downloadTimeFactor;
            bandwidthFraction = abrConfiguration.bandwidthFraction;
            manualSelection = abrConfiguration.manualSelection;
            initialTrackSelection = abrConfiguration.initialTrackSelection;
            keepInitialSelection = abrConfiguration.keepInitialSelection;
            method = abrConfiguration.method;
            percentileWeight = abrConfiguration.percentileWeight;
            degradationPenalty = abrConfiguration.degradationPenalty;
            degradationRecovery = abrConfiguration.degradationRecovery;
            minDegradationSamples = abrConfiguration.minDegradationSamples;
        }

        /**
         * The fraction of measured available bandwidth that we should use. For example, if this is set
         * to 0.75 then we consider only 75% of the measured bandwidth. Must be > 0.
         */
        public Builder bandwidthFraction(float bandwidthFraction) {
            // Zero and negative values are rejected. A value of 0.75 means 75% of the measured
            // bandwidth is treated as usable.
            if (bandwidthFraction <= 0) {
                throw new IllegalArgumentException("Bandwidth Fraction must be > 0");
            }
            this.bandwidthFraction = bandwidthFraction;
            return this;
        }

        /**
         * Sets the degradation penalty.
         */
        public Builder degradationPenalty(float degradationPenalty) {
            this.degradationPenalty = degradationPenalty;
            return this;
        }

        /**
         * Sets the degradation recovery.
         */
        public Builder degradationRecovery(float degradationRecovery) {
            this.degradationRecovery = degradationRecovery;
            return this;
        }

        /**
         * Sets the factor to multiply the download time with.
         */
        public Builder downloadTimeFactor(float downloadTimeFactor) {
            this.downloadTimeFactor = downloadTimeFactor;
            return this;
        }

        /**
         * ENABLED is read here, when the configuration is built. If it is false, the result uses
         * METHOD_EXO whatever method() was given. Changing ENABLED later does not affect instances
         * that were already built.
         */
        public AbrConfiguration get() {
            return new AbrConfiguration(maxInitialBitrate, minDurationForQualityIncreaseUs, maxDurationForQualityDecreaseUs, minDurationToRetainAfterDiscardUs, safeBufferSizeUs, downloadTimeFactor, bandwidthFraction, manualSelection, initialTrackSelection, keepInitialSelection, ENABLED ? method : METHOD_EXO, percentileWeight, degradationPenalty, degradationRecovery, minDegradationSamples);
        }

        /**
         * Sets an initial track selection.
         *
         * @param initialTrackSelection The track index (-1 == none)
         * @param sticky                Whether the initial selection should be kept. Default: false
         */
        public Builder initialTrackSelection(int initialTrackSelection, boolean sticky) {
            this.initialTrackSelection = initialTrackSelection;
            this.keepInitialSelection = sticky;
            return this;
        }

        /**
         * Sets the manual selection. This affects the value of {@see #manualSelection}
         */
        Builder manualSelection(qc manualSelection) {
            this.manualSelection = manualSelection;
            return this;
        }

        /**
         * Sets the maximum duration for a quality decrease. Must be >= 0.
         */
        public Builder maxDurationForQualityDecrease(long duration, TimeUnit timeUnit) {
            // The duration is converted before it is checked, so 25 seconds is stored as
            // 25_000_000. Zero is allowed. The new value is stored before the check runs, so on a
            // throw the builder keeps the rejected value.
            this.maxDurationForQualityDecreaseUs = TimeUnit.MICROSECONDS.convert(duration, timeUnit);
            if (maxDurationForQualityDecreaseUs < 0) {
                throw new IllegalArgumentException("Max Duration For Quality Decrease must be >= 0");
            }
            return this;
        }

        /**
         * Sets the maximum initial bitrate in bits/sec. Must be > 0.
         */
        public Builder maxInitialBitrate(long maxInitialBitrate) {
            if (maxInitialBitrate <= 0) {
                throw new IllegalArgumentException("Max initial bitrate must be > 0");
            }
            this.maxInitialBitrate = maxInitialBitrate;
            return this;
        }

        /**
         * Sets the ABR method to be used
         */
        public Builder method(@AbrMethod int method) {
            // Only the values 1 to 4 (EXO, ITERATE, FLIP, COMMON_NBA) are accepted.
            if ((method != METHOD_EXO && method != METHOD_ITERATE && method != METHOD_COMMON_NBA && method != METHOD_FLIP)) {
                throw new IllegalArgumentException("Unknown ABR method " + method);
            }
            this.method = method;
            return this;
        }

        /**
         * Sets the minimum number of degradation samples.
         */
        public Builder minDegradationSamples(int minDegradationSamples) {
            this.minDegradationSamples = minDegradationSamples;
            return this;
        }

        /**
         * Sets the minimum duration for a quality increase. Must be > 0.
         */
        public Builder minDurationForQualityIncrease(long duration, TimeUnit timeUnit) {
            // Unlike the decrease setting, zero is rejected here. A value below one microsecond,
            // such as 500 nanoseconds, truncates to 0 and throws, and the rejected value is
            // already stored in the builder.
            this.minDurationForQualityIncreaseUs = TimeUnit.MICROSECONDS.convert(duration, timeUnit);
            if (minDurationForQualityIncreaseUs <= 0) {
                throw new IllegalArgumentException("Min Duration For Quality Increase must be > 0");
            }
            return this;
        }

        /**
         * Sets the duration to retain after a discard.
         */
        public Builder minDurationToRetainAfterDiscard(long duration, TimeUnit timeUnit) {
            // There is no range check, so any converted value, including a negative one, is
            // stored.
            this.minDurationToRetainAfterDiscardUs = TimeUnit.MICROSECONDS.convert(duration, timeUnit);
            return this;
        }

        /**
         * Sets the percentile weight.
         */
        public Builder percentileWeight(int percentileWeight) {
            this.percentileWeight = percentileWeight;
            return this;
        }

        /**
         * Updates the safety buffer for discarding data.
         */
        public Builder safeBufferSize(long duration, TimeUnit timeUnit) {
            // There is no range check; the converted microsecond value is stored as given.
            this.safeBufferSizeUs = TimeUnit.MICROSECONDS.convert(duration, timeUnit);
            return this;
        }
    }

}
