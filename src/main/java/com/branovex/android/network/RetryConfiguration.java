/*
 * Holds an immutable retry policy: attempt limit, base delay, backoff factor, random fuzz amount
 * and delay ceiling. Three shared presets differ only in attempt count (1, 3 and 6) and otherwise
 * use the class defaults. The Builder starts from those defaults or from an existing
 * configuration. toCounter hands the five values to a new aem on each call. The class is
 * Parcelable, with a fixed field order shared by writeToParcel and the Parcel constructor.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.aem;

public class RetryConfiguration implements Parcelable {
    /**
     * Defaults shared by the static presets and by the Builder's field initializers.
     */
    public static final int DEFAULT_MAX_ATTEMPTS = 3;
    public static final int DEFAULT_BASE_DELAY_MS = 1000;
    public static final float DEFAULT_BACKOFF_FACTOR_MS = 2;
    public static final float DEFAULT_FUZZY_FACTOR = 0.5f;
    public static final int DEFAULT_MAX_DELAY_MS = 5000;

    /**
     * RetryConfiguration with a single attempt and no retries
     */
    public static final RetryConfiguration DEFAULT_NO_RETRIES_CONFIGURATION;

    /**
     * RetryConfiguration used for VOD
     */
    public static final RetryConfiguration DEFAULT_VOD_CONFIGURATION;

    /**
     * RetryConfiguration used for Live content
     */
    public static final RetryConfiguration DEFAULT_LIVE_CONFIGURATION;

    static {
        // The DEFAULT_* primitives are compile-time constants, so they are usable here. The
        // presets are built once at class load and shared by every caller; their fields are all
        // final primitives.
        DEFAULT_NO_RETRIES_CONFIGURATION = new RetryConfiguration(1, DEFAULT_BASE_DELAY_MS, DEFAULT_BACKOFF_FACTOR_MS, DEFAULT_FUZZY_FACTOR, DEFAULT_MAX_DELAY_MS);
        DEFAULT_VOD_CONFIGURATION = new RetryConfiguration(DEFAULT_MAX_ATTEMPTS, DEFAULT_BASE_DELAY_MS, DEFAULT_BACKOFF_FACTOR_MS, DEFAULT_FUZZY_FACTOR, DEFAULT_MAX_DELAY_MS);
        DEFAULT_LIVE_CONFIGURATION = new RetryConfiguration(6, DEFAULT_BASE_DELAY_MS, DEFAULT_BACKOFF_FACTOR_MS, DEFAULT_FUZZY_FACTOR, DEFAULT_MAX_DELAY_MS);
    }

    /**
     * The max number of attempts
     */
    public final int maxAttempts;

    /**
     * The basic delay to wait between retries, in milliseconds
     */
    public final long baseDelayMs;

    /**
     * The amount with which the base delay is increased
     */
    public final float backoffFactor;

    /**
     * The amount of random delay that is added
     */
    public final float fuzzFactor;

    /**
     * The max delay (in ms) between retries
     */
    public final long maxDelayMs;

    /**
     * No validation: zero, negative or NaN values are stored as given, and this constructor
     * accepts long base delays that Builder.baseDelayMs cannot set.
     */
    public RetryConfiguration(int maxAttempts,
                              long baseDelayMs,
                              float backoffFactor,
                              float fuzzFactor,
                              long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.baseDelayMs = baseDelayMs;
        this.backoffFactor = backoffFactor;
        this.fuzzFactor = fuzzFactor;
        this.maxDelayMs = maxDelayMs;
    }

    /**
     * Reads int, long, float, float, long in the order writeToParcel writes them.
     */
    protected RetryConfiguration(Parcel in) {
        this.maxAttempts = in.readInt();
        this.baseDelayMs = in.readLong();
        this.backoffFactor = in.readFloat();
        this.fuzzFactor = in.readFloat();
        this.maxDelayMs = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RetryConfiguration that = (RetryConfiguration) o;

        if (maxAttempts != that.maxAttempts) return false;
        if (baseDelayMs != that.baseDelayMs) return false;
        // Floats are compared with !=, so a NaN backoff or fuzz factor makes an instance unequal
        // to every other instance, though this == o still holds for itself.
        if (backoffFactor != that.backoffFactor) return false;
        if (fuzzFactor != that.fuzzFactor) return false;
        return maxDelayMs == that.maxDelayMs;

    }

    @Override
    public int hashCode() {
        int result = 0;
        // Each boxed type supplies its standard hash, folded with the 31 multiplier over the same
        // five fields equals compares.
        result = 31 * result + Integer.valueOf(maxAttempts).hashCode();
        result = 31 * result + Long.valueOf(baseDelayMs).hashCode();
        result = 31 * result + Float.valueOf(backoffFactor).hashCode();
        result = 31 * result + Float.valueOf(fuzzFactor).hashCode();
        result = 31 * result + Long.valueOf(maxDelayMs).hashCode();
        return result;
    }

    /**
     * Builds a new aem on every call from the five fields, in constructor-parameter order; the
     * configuration itself is left unchanged.
     */
    public aem toCounter() {
        return new aem(this.maxAttempts, this.baseDelayMs, this.backoffFactor, this.fuzzFactor, this.maxDelayMs);
    }

    /**
     * Builder for the RetryConfiguration
     */
    public static class Builder {
        private int maxAttempts = DEFAULT_MAX_ATTEMPTS;
        private long baseDelayMs = DEFAULT_BASE_DELAY_MS;
        private float backoffFactor = DEFAULT_BACKOFF_FACTOR_MS;
        private float fuzzFactor = DEFAULT_FUZZY_FACTOR;
        private long maxDelayMs = DEFAULT_MAX_DELAY_MS;

        public Builder() {
        }

        /**
         * Copies every field so a variant can be derived. For example, new
         * Builder(DEFAULT_LIVE_CONFIGURATION).maxAttempts(2).get() keeps the live delays but
         * allows two attempts. A null argument throws NullPointerException on the first field
         * access.
         */
        public Builder(RetryConfiguration c) {
            this.maxAttempts = c.maxAttempts;
            this.baseDelayMs = c.baseDelayMs;
            this.backoffFactor = c.backoffFactor;
            this.fuzzFactor = c.fuzzFactor;
            this.maxDelayMs = c.maxDelayMs;
        }

        public Builder backoffFactor(float factor) {
            this.backoffFactor = factor;
            return this;
        }

        public Builder maxAttempts(int n) {
            this.maxAttempts = n;
            return this;
        }

        /**
         * Takes an int that is widened to the long field, so delays above Integer.MAX_VALUE ms are
         * reachable only through the constructor.
         */
        public Builder baseDelayMs(int delayMs) {
            this.baseDelayMs = delayMs;
            return this;
        }

        public Builder fuzzFactor(float fuzzFactor) {
            this.fuzzFactor = fuzzFactor;
            return this;
        }

        public Builder maxDelayMs(long maxDelayMs) {
            this.maxDelayMs = maxDelayMs;
            return this;
        }

        public RetryConfiguration get() {
            return new RetryConfiguration(maxAttempts, baseDelayMs, backoffFactor, fuzzFactor, maxDelayMs);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel layout read back by the Parcel constructor.
        dest.writeInt(this.maxAttempts);
        dest.writeLong(this.baseDelayMs);
        dest.writeFloat(this.backoffFactor);
        dest.writeFloat(this.fuzzFactor);
        dest.writeLong(this.maxDelayMs);
    }

    public static final Creator<RetryConfiguration> CREATOR = new Creator<RetryConfiguration>() {
        @Override
        public RetryConfiguration createFromParcel(Parcel source) {
            return new RetryConfiguration(source);
        }

        @Override
        public RetryConfiguration[] newArray(int size) {
            return new RetryConfiguration[size];
        }
    };
}
