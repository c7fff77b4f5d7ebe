/*
 * Holds the live-stream playback settings (DASH timing, HLS playlist tail and refresh, catchup,
 * seek snapping) as public mutable fields and moves them across process boundaries as a
 * Parcelable. Instances come from the no-arg constructor, the full positional constructor, the
 * nested Builder or a Parcel, and all four start from the same private defaults. apply overwrites
 * one instance with another's values in place, and LowLatencyProfile uses it to merge a bundled
 * configuration before overriding selected fields. writeToParcel and the Parcel constructor share
 * one fixed field order, and equals, hashCode and toString each cover all ten fields.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.C;
import mivevan.afs;

public class LiveConfiguration implements Parcelable {

    // Default values
    private static final CustomUtcTimingElement DEFAULT_UTC_TIMING_ELEMENT = null;
    private static final long DEFAULT_MIN_MANIFEST_UPDATE_PERIOD_MS = C.TIME_UNSET;
    private static final long DEFAULT_TIME_SYNC_SAFETY_MS = 0;
    private static final long DEFAULT_AVAILABILITY_START_TIME_OFFSET_OVERWRITE = C.TIME_UNSET;
    /**
     * A negative value is the out-of-the-box setting here, whereas LowLatencyProfile uses 0 for
     * the same field.
     */
    private static final int DEFAULT_LIVE_EDGE_LATENCY_MS = -1;
    private static final int DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX = 2;
    private static final float DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = 0.5f;
    private static final boolean DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = false;
    private static final boolean DEFAULT_SNAP_TO_SEGMENT_START = true;
    private static final CatchupConfiguration DEFAULT_CATCHUP_CONFIGURATION = CatchupConfiguration.DEFAULT;


    /**
     * Both callbacks delegate to the Parcel constructor and to plain array allocation, so the
     * field order lives only in that constructor and in writeToParcel.
     */
    public static final Creator<LiveConfiguration> CREATOR = new Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel source) {
            return new LiveConfiguration(source);
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };

    /**
     * custom UTCTiming element for DASH live streams
     */
    public CustomUtcTimingElement customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
    /**
     * min update period for manifest in ms
     */
    public long minManifestUpdatePeriodMs = DEFAULT_MIN_MANIFEST_UPDATE_PERIOD_MS;
    /**
     * extra safety time in ms to sync timeline source and device time
     */
    public long timesyncSafetyMs = DEFAULT_TIME_SYNC_SAFETY_MS;
    /**
     * force the availabilityStartTime to the provided value.
     */
    public long availabilityStartTimeOffsetOverwriteMs = DEFAULT_AVAILABILITY_START_TIME_OFFSET_OVERWRITE;
    /**
     * latency to the live edge in ms. Defaults to -1.
     */
    public int liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
    /**
     * index segments from the end of the playlist to start playback
     */
    public int hlsLiveTailSegmentIndex = DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
    /**
     * coefficient used to calculate target duration for which we predict when playlist needs to be updated
     */
    public float hlsPlaylistUpdateTargetDurationCoefficient = DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
    /**
     * Paired with the coefficient above; Builder.hlsPlaylistUpdateTargetDurationCoefficient sets
     * both in a single call.
     */
    public boolean hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
    /**
     * configuration regarding catchup
     */
    public CatchupConfiguration catchupConfiguration = DEFAULT_CATCHUP_CONFIGURATION;
    /**
     * snap the seek position to the start of the segment
     */
    public boolean snapToSegmentStart = DEFAULT_SNAP_TO_SEGMENT_START;

    /**
     * Routing the defaults through the full constructor reassigns the same values the field
     * initializers already set, so both paths give identical objects.
     */
    public LiveConfiguration() {
        this(DEFAULT_UTC_TIMING_ELEMENT, DEFAULT_LIVE_EDGE_LATENCY_MS, DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX, DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_CATCHUP_CONFIGURATION, DEFAULT_MIN_MANIFEST_UPDATE_PERIOD_MS, DEFAULT_SNAP_TO_SEGMENT_START, DEFAULT_AVAILABILITY_START_TIME_OFFSET_OVERWRITE, DEFAULT_TIME_SYNC_SAFETY_MS);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read onto the wrong bytes.
     * Booleans arrive as ints, and any nonzero value means true.
     */
    protected LiveConfiguration(Parcel in) {
        customUtcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        liveEdgeLatencyMs = in.readInt();
        hlsLiveTailSegmentIndex = in.readInt();
        hlsPlaylistUpdateTargetDurationCoefficient = in.readFloat();
        hlsForcePlaylistUpdateTargetDuration = in.readInt() != 0;
        catchupConfiguration = in.readParcelable(CatchupConfiguration.class.getClassLoader());
        minManifestUpdatePeriodMs = in.readLong();
        snapToSegmentStart = in.readInt() != 0;
        availabilityStartTimeOffsetOverwriteMs = in.readLong();
        timesyncSafetyMs = in.readLong();
    }

    /**
     * The parameter order differs from the field declaration order. The three long parameters
     * (7th, 9th and 10th) have the same type, so swapping them compiles silently. Prefer the
     * Builder when only some values change.
     */
    public LiveConfiguration(CustomUtcTimingElement customUtcTimingElement, int liveEdgeLatencyMs, int hlsLiveTailSegmentIndex, float hlsPlaylistUpdateTargetDurationCoefficient, boolean hlsForcePlaylistUpdateTargetDuration, CatchupConfiguration catchupConfiguration, long minManifestUpdatePeriodMs, boolean snapToSegmentStart, long availabilityStartTimeOffsetOverwriteMs, long timesyncSafetyMs) {
        this.customUtcTimingElement = customUtcTimingElement;
        this.liveEdgeLatencyMs = liveEdgeLatencyMs;
        this.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        this.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        this.catchupConfiguration = catchupConfiguration;
        this.minManifestUpdatePeriodMs = minManifestUpdatePeriodMs;
        this.snapToSegmentStart = snapToSegmentStart;
        this.availabilityStartTimeOffsetOverwriteMs = availabilityStartTimeOffsetOverwriteMs;
        this.timesyncSafetyMs = timesyncSafetyMs;
    }

    /**
     * Copies all values from the given configuration to this object. A null configuration is ignored.
     *
     * @param ext live configuration to copy from
     */
    public synchronized void apply(LiveConfiguration ext) {
        // Returning early leaves every field as it was, which lets LowLatencyProfile.applyTo pass
        // a missing bundle entry and keep the defaults.
        if (ext == null) {
            return;
        }
        // The object-valued fields are assigned by reference, so this instance and ext share the
        // same timing element and catchup objects afterwards. A change made through one is seen
        // through the other.
        this.customUtcTimingElement = ext.customUtcTimingElement;
        this.liveEdgeLatencyMs = ext.liveEdgeLatencyMs;
        this.hlsLiveTailSegmentIndex = ext.hlsLiveTailSegmentIndex;
        this.hlsPlaylistUpdateTargetDurationCoefficient = ext.hlsPlaylistUpdateTargetDurationCoefficient;
        this.hlsForcePlaylistUpdateTargetDuration = ext.hlsForcePlaylistUpdateTargetDuration;
        this.catchupConfiguration = ext.catchupConfiguration;
        this.minManifestUpdatePeriodMs = ext.minManifestUpdatePeriodMs;
        this.snapToSegmentStart = ext.snapToSegmentStart;
        this.availabilityStartTimeOffsetOverwriteMs = ext.availabilityStartTimeOffsetOverwriteMs;
        this.timesyncSafetyMs = ext.timesyncSafetyMs;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes a subclass instance never equal to a plain
        // LiveConfiguration, even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        LiveConfiguration that = (LiveConfiguration) o;
        // The two object-valued fields go through afs.a, and the eight primitives are compared
        // with ==.
        return afs.a(customUtcTimingElement, that.customUtcTimingElement)
                && liveEdgeLatencyMs == that.liveEdgeLatencyMs
                && hlsLiveTailSegmentIndex == that.hlsLiveTailSegmentIndex
                && hlsPlaylistUpdateTargetDurationCoefficient == that.hlsPlaylistUpdateTargetDurationCoefficient
                && hlsForcePlaylistUpdateTargetDuration == that.hlsForcePlaylistUpdateTargetDuration
                && afs.a(catchupConfiguration, that.catchupConfiguration)
                && minManifestUpdatePeriodMs == that.minManifestUpdatePeriodMs
                && snapToSegmentStart == that.snapToSegmentStart
                && availabilityStartTimeOffsetOverwriteMs == that.availabilityStartTimeOffsetOverwriteMs
                && timesyncSafetyMs == that.timesyncSafetyMs;
    }

    @Override
    public int hashCode() {
        // Folds the same ten fields in the same order as equals, multiplying by 31 at each step,
        // and a null object field contributes 0. With the defaults, the first step gives 0 (null
        // timing element). The second gives 31*0 + (-1) = -1 for the latency. The third gives
        // 31*(-1) + 2 = -29 for the tail index.
        int result = 0;
        result = 31 * result + (customUtcTimingElement != null ? customUtcTimingElement.hashCode() : 0);
        result = 31 * result + Integer.valueOf(liveEdgeLatencyMs).hashCode();
        result = 31 * result + Integer.valueOf(hlsLiveTailSegmentIndex).hashCode();
        result = 31 * result + Float.valueOf(hlsPlaylistUpdateTargetDurationCoefficient).hashCode();
        result = 31 * result + Boolean.valueOf(hlsForcePlaylistUpdateTargetDuration).hashCode();
        result = 31 * result + (catchupConfiguration != null ? catchupConfiguration.hashCode() : 0);
        result = 31 * result + Long.valueOf(minManifestUpdatePeriodMs).hashCode();
        result = 31 * result + Boolean.valueOf(snapToSegmentStart).hashCode();
        result = 31 * result + Long.valueOf(availabilityStartTimeOffsetOverwriteMs).hashCode();
        result = 31 * result + Long.valueOf(timesyncSafetyMs).hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The catchup configuration is appended last, out of declaration order, and it relies on
        // its own toString.
        return "LiveConfiguration " +
                "customUtcTimingElement=" + customUtcTimingElement +
                ", liveEdgeLatencyMs=" + liveEdgeLatencyMs +
                ", hlsLiveTailSegmentIndex=" + hlsLiveTailSegmentIndex +
                ", hlsPlaylistUpdateTargetDurationCoefficient=" + hlsPlaylistUpdateTargetDurationCoefficient +
                ", hlsForcePlaylistUpdateTargetDuration=" + hlsForcePlaylistUpdateTargetDuration +
                ", minManifestUpdatePeriodMs=" + minManifestUpdatePeriodMs +
                ", snapToSegmentStart=" + snapToSegmentStart +
                ", availabilityStartTimeOffsetOverwriteMs=" + availabilityStartTimeOffsetOverwriteMs +
                ", timesyncSafetyMs=" + timesyncSafetyMs +
                ", catchup configuration=" + catchupConfiguration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested parcelables receive the caller's flags unchanged.
        dest.writeParcelable(this.customUtcTimingElement, flags);
        dest.writeInt(this.liveEdgeLatencyMs);
        dest.writeInt(this.hlsLiveTailSegmentIndex);
        dest.writeFloat(this.hlsPlaylistUpdateTargetDurationCoefficient);
        // Booleans are written as 1 or 0 because the Parcel constructor reads them back with
        // readInt() != 0.
        dest.writeInt(this.hlsForcePlaylistUpdateTargetDuration ? 1 : 0);
        dest.writeParcelable(this.catchupConfiguration, flags);
        dest.writeLong(this.minManifestUpdatePeriodMs);
        dest.writeInt(this.snapToSegmentStart ? 1 : 0);
        dest.writeLong(this.availabilityStartTimeOffsetOverwriteMs);
        dest.writeLong(this.timesyncSafetyMs);
    }

    /**
     * Builder.
     */
    public static class Builder {

        /**
         * The builder starts from the same defaults as the class, so get() without any setter
         * calls yields the same field values as new LiveConfiguration().
         */
        private CustomUtcTimingElement customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
        private long minManifestUpdatePeriodMs = DEFAULT_MIN_MANIFEST_UPDATE_PERIOD_MS;
        private long timesyncSafetyMs = DEFAULT_TIME_SYNC_SAFETY_MS;
        private long availabilityStartTimeOffsetOverwriteMs = DEFAULT_AVAILABILITY_START_TIME_OFFSET_OVERWRITE;
        private int liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
        private int hlsLiveTailSegmentIndex = DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
        private float hlsPlaylistUpdateTargetDurationCoefficient = DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private boolean hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private boolean snapToSegmentStart = DEFAULT_SNAP_TO_SEGMENT_START;
        private CatchupConfiguration catchupConfiguration = DEFAULT_CATCHUP_CONFIGURATION;

        public Builder() {
        }

        /**
         * config is dereferenced without a check and must not be null. Object fields are taken by
         * reference, as in apply.
         */
        public Builder(LiveConfiguration config) {
            this.customUtcTimingElement = config.customUtcTimingElement;
            this.liveEdgeLatencyMs = config.liveEdgeLatencyMs;
            this.hlsLiveTailSegmentIndex = config.hlsLiveTailSegmentIndex;
            this.hlsPlaylistUpdateTargetDurationCoefficient = config.hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = config.hlsForcePlaylistUpdateTargetDuration;
            this.catchupConfiguration = config.catchupConfiguration;
            this.minManifestUpdatePeriodMs = config.minManifestUpdatePeriodMs;
            this.snapToSegmentStart = config.snapToSegmentStart;
            this.availabilityStartTimeOffsetOverwriteMs = config.availabilityStartTimeOffsetOverwriteMs;
            this.timesyncSafetyMs = config.timesyncSafetyMs;
        }

        /**
         * Defines a custom UTCTiming element for the DASH plugin.
         */
        public Builder customUtcTimingElement(CustomUtcTimingElement element) {
            customUtcTimingElement = element;
            // Builder.this and the plain this in the later setters are the same object, so
            // chaining behaves the same for every setter.
            return Builder.this;
        }

        /**
         * Stored as given with no range check, and the same holds for every other setter in this
         * builder.
         */
        public Builder minManifestUpdatePeriodMs(long ms) {
            minManifestUpdatePeriodMs = ms;
            return Builder.this;
        }

        /**
         * Extra safety time in ms to sync timeline source and device time.
         */
        public Builder timesyncSafetyMs(long ms) {
            timesyncSafetyMs = ms;
            return Builder.this;
        }

        /**
         * Overrides the availability start time offset with the provided value in ms.
         */
        public Builder availabilityStartTimeOffsetOverwriteMs(long ms) {
            availabilityStartTimeOffsetOverwriteMs = ms;
            return Builder.this;
        }

        /**
         * Force live edge latency to the provided value in ms.
         */
        public Builder liveEdgeLatencyMs(int ms) {
            liveEdgeLatencyMs = ms;
            return this;
        }

        /**
         * Index from the end of the live playlist where playback starts
         */
        public Builder hlsLiveTailSegmentIndex(int index) {
            hlsLiveTailSegmentIndex = index;
            return this;
        }

        /**
         * Settings regarding the coefficient used to calculate target duration for which we predict when playlist needs to be updated
         */
        public Builder hlsPlaylistUpdateTargetDurationCoefficient(float coefficient, boolean forceDuration) {
            // Taking both values together means the coefficient cannot be set without also
            // choosing the force flag.
            hlsPlaylistUpdateTargetDurationCoefficient = coefficient;
            hlsForcePlaylistUpdateTargetDuration = forceDuration;
            return this;
        }

        /**
         * Configuration regarding catchup
         */
        public Builder catchupConfiguration(CatchupConfiguration catchup) {
            catchupConfiguration = catchup;
            return this;
        }

        /**
         * If enabled the seek position is snapped to the start of the live segment.
         */
        public Builder snapToSegmentStart(boolean snap) {
            snapToSegmentStart = snap;
            return this;
        }

        /**
         * Each call builds a new instance from the current builder state. Later setter calls do
         * not affect instances already returned, so one builder can produce several variants.
         */
        public LiveConfiguration get() {
            return new LiveConfiguration(customUtcTimingElement, liveEdgeLatencyMs, hlsLiveTailSegmentIndex,
                    hlsPlaylistUpdateTargetDurationCoefficient, hlsForcePlaylistUpdateTargetDuration, catchupConfiguration, minManifestUpdatePeriodMs,
                    snapToSegmentStart, availabilityStartTimeOffsetOverwriteMs, timesyncSafetyMs);
        }
    }
}
