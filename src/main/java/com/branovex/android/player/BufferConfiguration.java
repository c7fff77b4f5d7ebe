/*
 * Holds the nine load-control settings, built with defaults, through the all-argument constructor,
 * through Builder, or from a Parcel. The Parcel constructor and writeToParcel form one contract of
 * nine ints in a fixed order. Adding a field means changing both of them together with equals,
 * hashCode, toString, apply and the Builder. A configuration that differs in a field left out of
 * any of these would compare equal, copy or parcel wrongly.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable buffer settings of the load control, which travel through a Parcel and a Bundle. All
 * fields are public and mutable; apply() is the only synchronized path.
 */
public class BufferConfiguration implements Parcelable {

    // Default values
    private static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * 16 * 1024 * 1024 = 16777216 bytes, which is 256 segments of the 64 KiB default segment size.
     */
    private static final int DEFAULT_BUFFER_SIZE_BYTES = 16 * 1024 * 1024;
    /**
     * With the high default below, the buffered-time band runs from 15 s to 50 s.
     */
    private static final int DEFAULT_LOW_MEDIA_TIME_MS = 15000;
    private static final int DEFAULT_HIGH_MEDIA_TIME_MS = 50000;
    /**
     * Starting needs 2.5 s buffered; resuming after a stall needs twice that, 5 s, by default.
     */
    private static final int DEFAULT_MIN_PLAYBACK_START_MS = 2500;
    private static final int DEFAULT_MIN_REBUFFER_START_MS = 5000;
    /**
     * Zero keeps no media behind the playback position by default.
     */
    private static final int DEFAULT_BACK_BUFFER_DURATION_MS = 0;
    private static final boolean DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;
    private static final boolean DEFAULT_DRAIN_WHILE_CHARGING = false;

    /**
     * Parcel round trip. createFromParcel must read fields in exactly the order writeToParcel
     * writes them.
     */
    public static final Creator<BufferConfiguration> CREATOR = new Creator<BufferConfiguration>() {
        // Delegates to the protected Parcel constructor, which consumes exactly nine ints from the
        // parcel's current position.
        @Override
        public BufferConfiguration createFromParcel(Parcel source) {
            return new BufferConfiguration(source);
        }

        @Override
        public BufferConfiguration[] newArray(int size) {
            // Returns an array of nulls of the given size, as the Parcelable Creator contract
            // expects.
            return new BufferConfiguration[size];
        }
    };

    /**
     * size in bytes of one allocation of the buffer
     */
    public int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;
    /**
     * target size of the buffer in bytes
     */
    public int bufferSizeBytes = DEFAULT_BUFFER_SIZE_BYTES;
    /**
     * below this buffered media time in ms loading always continues
     */
    public int lowMediaTimeMs = DEFAULT_LOW_MEDIA_TIME_MS;
    /**
     * above this buffered media time in ms loading stops
     */
    public int highMediaTimeMs = DEFAULT_HIGH_MEDIA_TIME_MS;
    /**
     * buffered media time in ms needed to start playback
     */
    public int minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
    /**
     * buffered media time in ms needed to resume playback after a rebuffering
     */
    public int minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
    /**
     * media time in ms kept behind the playback position
     */
    public int backBufferDurationMs = DEFAULT_BACK_BUFFER_DURATION_MS;
    /**
     * if true the media time thresholds win over the byte target
     */
    public boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
    /**
     * if false the buffer keeps filling between the thresholds while the device is charging
     */
    public boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;

    /**
     * Passes every default constant, so this constructor and the field initializers agree;
     * changing a default needs only the constant.
     */
    public BufferConfiguration() {
        this(DEFAULT_BUFFER_SEGMENT_SIZE, DEFAULT_BUFFER_SIZE_BYTES, DEFAULT_LOW_MEDIA_TIME_MS, DEFAULT_HIGH_MEDIA_TIME_MS,
                DEFAULT_MIN_PLAYBACK_START_MS, DEFAULT_MIN_REBUFFER_START_MS, DEFAULT_BACK_BUFFER_DURATION_MS,
                DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS, DEFAULT_DRAIN_WHILE_CHARGING);
    }

    /**
     * Field order mirrors writeToParcel one-for-one. Booleans are stored as ints, with 0 meaning
     * false.
     */
    protected BufferConfiguration(Parcel in) {
        // Each read advances the parcel cursor, so swapping two reads silently swaps values
        // instead of failing. For example, lowMediaTimeMs and highMediaTimeMs would be exchanged.
        bufferSegmentSize = in.readInt();
        bufferSizeBytes = in.readInt();
        lowMediaTimeMs = in.readInt();
        highMediaTimeMs = in.readInt();
        minPlaybackStartMs = in.readInt();
        minRebufferStartMs = in.readInt();
        backBufferDurationMs = in.readInt();
        prioritizeTimeOverSizeThresholds = in.readInt() != 0;
        drainWhileCharging = in.readInt() != 0;
    }

    /**
     * Stores values as given with no range checks; for example, a low watermark above the high one
     * is accepted.
     */
    public BufferConfiguration(int bufferSegmentSize, int bufferSizeBytes, int lowMediaTimeMs, int highMediaTimeMs,
                               int minPlaybackStartMs, int minRebufferStartMs, int backBufferDurationMs,
                               boolean prioritizeTimeOverSizeThresholds, boolean drainWhileCharging) {
        this.bufferSegmentSize = bufferSegmentSize;
        this.bufferSizeBytes = bufferSizeBytes;
        this.lowMediaTimeMs = lowMediaTimeMs;
        this.highMediaTimeMs = highMediaTimeMs;
        this.minPlaybackStartMs = minPlaybackStartMs;
        this.minRebufferStartMs = minRebufferStartMs;
        this.backBufferDurationMs = backBufferDurationMs;
        this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
        this.drainWhileCharging = drainWhileCharging;
    }

    /**
     * Copies all values from the given configuration to this object. A null configuration is ignored.
     *
     * @param ext buffer configuration to copy from
     */
    public synchronized void apply(BufferConfiguration ext) {
        if (ext == null) {
            return;
        }
        // The lock taken is this object's monitor only; ext is read as it stands. The nine fields
        // copied are the same set that equals compares.
        this.bufferSegmentSize = ext.bufferSegmentSize;
        this.bufferSizeBytes = ext.bufferSizeBytes;
        this.lowMediaTimeMs = ext.lowMediaTimeMs;
        this.highMediaTimeMs = ext.highMediaTimeMs;
        this.minPlaybackStartMs = ext.minPlaybackStartMs;
        this.minRebufferStartMs = ext.minRebufferStartMs;
        this.backBufferDurationMs = ext.backBufferDurationMs;
        this.prioritizeTimeOverSizeThresholds = ext.prioritizeTimeOverSizeThresholds;
        this.drainWhileCharging = ext.drainWhileCharging;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // BufferConfiguration, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        BufferConfiguration that = (BufferConfiguration) o;
        return bufferSegmentSize == that.bufferSegmentSize
                && bufferSizeBytes == that.bufferSizeBytes
                && lowMediaTimeMs == that.lowMediaTimeMs
                && highMediaTimeMs == that.highMediaTimeMs
                && minPlaybackStartMs == that.minPlaybackStartMs
                && minRebufferStartMs == that.minRebufferStartMs
                && backBufferDurationMs == that.backBufferDurationMs
                && prioritizeTimeOverSizeThresholds == that.prioritizeTimeOverSizeThresholds
                && drainWhileCharging == that.drainWhileCharging;
    }

    @Override
    public int hashCode() {
        // Folds the same nine fields as equals, multiplier 31, in declaration order, so equal
        // objects hash alike. Boolean hashes true as 1231 and false as 1237, and
        // drainWhileCharging is added last with no further multiply, so two configurations that
        // differ only in that flag hash exactly 6 apart.
        int result = 0;
        result = 31 * result + bufferSegmentSize;
        result = 31 * result + bufferSizeBytes;
        result = 31 * result + lowMediaTimeMs;
        result = 31 * result + highMediaTimeMs;
        result = 31 * result + minPlaybackStartMs;
        result = 31 * result + minRebufferStartMs;
        result = 31 * result + backBufferDurationMs;
        result = 31 * result + Boolean.valueOf(prioritizeTimeOverSizeThresholds).hashCode();
        result = 31 * result + Boolean.valueOf(drainWhileCharging).hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Lists all nine fields in declaration order, with no surrounding braces.
        return "BufferConfiguration " +
                "bufferSegmentSize=" + bufferSegmentSize +
                ", bufferSizeBytes=" + bufferSizeBytes +
                ", lowMediaTimeMs=" + lowMediaTimeMs +
                ", highMediaTimeMs=" + highMediaTimeMs +
                ", minPlaybackStartMs=" + minPlaybackStartMs +
                ", minRebufferStartMs=" + minRebufferStartMs +
                ", backBufferDurationMs=" + backBufferDurationMs +
                ", prioritizeTimeOverSizeThresholds=" + prioritizeTimeOverSizeThresholds +
                ", drainWhileCharging=" + drainWhileCharging;
    }

    /**
     * The write order is the contract for the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bufferSegmentSize);
        dest.writeInt(this.bufferSizeBytes);
        dest.writeInt(this.lowMediaTimeMs);
        dest.writeInt(this.highMediaTimeMs);
        dest.writeInt(this.minPlaybackStartMs);
        dest.writeInt(this.minRebufferStartMs);
        dest.writeInt(this.backBufferDurationMs);
        // Writes true as 1 and false as 0, matching the != 0 test on read; any non-zero int would
        // read back as true.
        dest.writeInt(this.prioritizeTimeOverSizeThresholds ? 1 : 0);
        dest.writeInt(this.drainWhileCharging ? 1 : 0);
    }

    /**
     * Builder. Its defaults match the outer class, so new Builder().get() equals new
     * BufferConfiguration().
     */
    public static class Builder {

        /**
         * Copies the outer defaults field by field. bufferSegmentSize and
         * prioritizeTimeOverSizeThresholds have no setter, so a configuration built here always
         * keeps their defaults.
         */
        private int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;
        private int bufferSizeBytes = DEFAULT_BUFFER_SIZE_BYTES;
        private int lowMediaTimeMs = DEFAULT_LOW_MEDIA_TIME_MS;
        private int highMediaTimeMs = DEFAULT_HIGH_MEDIA_TIME_MS;
        private int minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
        private int minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
        private int backBufferDurationMs = DEFAULT_BACK_BUFFER_DURATION_MS;
        private boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
        private boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;

        public Builder() {
        }

        /**
         * Target size of the buffer in bytes.
         */
        public Builder bufferSizeBytes(int bytes) {
            bufferSizeBytes = bytes;
            return this;
        }

        /**
         * Low and high watermark of the buffered media time in ms.
         */
        public Builder mediaTimeMs(int lowMs, int highMs) {
            // Sets both watermarks together; neither is checked against the other.
            lowMediaTimeMs = lowMs;
            highMediaTimeMs = highMs;
            return this;
        }

        /**
         * Buffered media time in ms needed to start playback, and to resume it after a
         * rebuffering.
         */
        public Builder playbackStartMs(int minPlaybackStartMs, int minRebufferStartMs) {
            // Sets the two start thresholds as a pair, with no check that one exceeds the other.
            this.minPlaybackStartMs = minPlaybackStartMs;
            this.minRebufferStartMs = minRebufferStartMs;
            return this;
        }

        public Builder backBufferDurationMs(int ms) {
            backBufferDurationMs = ms;
            return this;
        }

        public Builder drainWhileCharging(boolean drain) {
            drainWhileCharging = drain;
            return this;
        }

        /**
         * Each call builds a new instance from the current builder state.
         */
        public BufferConfiguration get() {
            // Later setter calls on the builder do not change an instance already returned, since
            // each get copies the current values into a new object.
            return new BufferConfiguration(bufferSegmentSize, bufferSizeBytes, lowMediaTimeMs, highMediaTimeMs,
                    minPlaybackStartMs, minRebufferStartMs, backBufferDurationMs, prioritizeTimeOverSizeThresholds,
                    drainWhileCharging);
        }
    }
}
