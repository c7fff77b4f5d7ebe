/*
 * Describes a low-latency preset and merges it into existing player settings. applyTo(Bundle)
 * copies the bundle, then rebuilds the stored LiveConfiguration and BufferConfiguration entries
 * from their current values with the preset's fields laid on top. It replaces the network entry
 * outright with a fixed retry policy. applyTo(PlayerConfig) reuses that path by saving the config
 * into a temporary Bundle and building a new PlayerConfig from the result. Instances come from the
 * no-arg constructor, the positional constructor, a Parcel or the nested Builder.
 */
package com.branovex.android.player;

import android.os.Bundle;
import android.os.Parcel;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.RetryConfiguration;

public class LowLatencyProfile  {

    /**
     * These presets differ from LiveConfiguration's defaults: tail segment index 0 instead of 2,
     * and live edge latency 0 instead of -1. They also add 100 ms start and rebuffer thresholds.
     */
    public static final boolean DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = false;
    public static final int DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX = 0;
    public static final float DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = 0.5f;
    public static final int DEFAULT_LIVE_EDGE_LATENCY_MS = 0;
    public static final int DEFAULT_MIN_PLAYBACK_START_MS = 100;
    public static final int DEFAULT_MIN_REBUFFER_START_MS = 100;
    /**
     * A single static instance is shared by every profile and builder that does not set its own.
     * applyTo places that same reference into each LiveConfiguration it produces.
     */
    public static final CustomUtcTimingElement DEFAULT_UTC_TIMING_ELEMENT = new CustomUtcTimingElement("urn:mpeg:dash:utc:ntp:2014", "time.google.com", true);

    /**
     * custom UTCTiming element for DASH live streams
     */
    public CustomUtcTimingElement customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;

    /**
     * latency to the live edge in ms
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
     * force the playlist update target duration
     */
    public boolean hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;

    /**
     * min buffer to start playback in ms
     */
    public int minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;

    /**
     * min buffer to start playback after rebuffering in ms
     */
    public int minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;


    /**
     * Passes the public defaults through the positional constructor, matching the field
     * initializers.
     */
    public LowLatencyProfile() {
        this(DEFAULT_UTC_TIMING_ELEMENT, DEFAULT_LIVE_EDGE_LATENCY_MS, DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX, DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_MIN_PLAYBACK_START_MS, DEFAULT_MIN_REBUFFER_START_MS);
    }

    /**
     * Reads seven values in this order: timing element, latency, minimum playback start, minimum
     * rebuffer start, tail index, coefficient, then the force flag as an int where nonzero means
     * true. This order differs from the positional constructor's parameter order.
     */
    protected LowLatencyProfile(Parcel in) {
        customUtcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        liveEdgeLatencyMs = in.readInt();
        minPlaybackStartMs = in.readInt();
        minRebufferStartMs = in.readInt();
        hlsLiveTailSegmentIndex = in.readInt();
        hlsPlaylistUpdateTargetDurationCoefficient = in.readFloat();
        hlsForcePlaylistUpdateTargetDuration = in.readInt() != 0;
    }

    /**
     * The two trailing int parameters are both in milliseconds and easy to swap, since they share
     * a type.
     */
    public LowLatencyProfile(CustomUtcTimingElement customUtcTimingElement, int liveEdgeLatencyMs, int hlsLiveTailSegmentIndex, float hlsPlaylistUpdateTargetDurationCoefficient, boolean hlsForcePlaylistUpdateTargetDuration, int minPlaybackStartMs, int minRebufferStartMs) {
        this.customUtcTimingElement = customUtcTimingElement;
        this.liveEdgeLatencyMs = liveEdgeLatencyMs;
        this.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        this.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        this.minPlaybackStartMs = minPlaybackStartMs;
        this.minRebufferStartMs = minRebufferStartMs;
    }

    public Bundle applyTo(Bundle bundle) {
        // Working on a copy keeps the caller's bundle free of the puts below.
        Bundle extended = new Bundle(bundle);
        // Starts from defaults and merges any stored configuration. A missing key yields null,
        // which apply ignores, so the defaults remain.
        LiveConfiguration config = new LiveConfiguration();
        config.apply(extended.getParcelable("INTENT_LIVE_CONFIGURATION"));
        // Only these five fields and the snap flag are overridden. The rest, such as
        // minManifestUpdatePeriodMs or catchupConfiguration, keep their merged values. For
        // example, a stored 5000 ms update period survives, while the latency becomes this
        // profile's value (0 by default).
        config.customUtcTimingElement = customUtcTimingElement;
        config.liveEdgeLatencyMs = liveEdgeLatencyMs;
        config.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        config.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        config.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        // Seek snapping is switched off regardless of the value stored or the profile's settings,
        // and no profile field controls it.
        config.snapToSegmentStart = false;
        extended.putParcelable("INTENT_LIVE_CONFIGURATION", config);

        // The buffer entry follows the same merge pattern, and only the two start thresholds are
        // overwritten.
        BufferConfiguration bufferConfiguration = new BufferConfiguration();
        bufferConfiguration.apply(extended.getParcelable("INTENT_BUFFER_CONFIGURATION"));
        bufferConfiguration.minPlaybackStartMs = minPlaybackStartMs;
        bufferConfiguration.minRebufferStartMs = minRebufferStartMs;
        extended.putParcelable("INTENT_BUFFER_CONFIGURATION", bufferConfiguration);

        // The network entry is not merged: any existing network configuration in the bundle is
        // replaced by one holding only this retry policy. That policy allows up to 10 attempts, a
        // 100 ms base delay, a backoff factor of 2 and a fuzz factor of 0.1.
        NetworkConfiguration networkConfiguration = new NetworkConfiguration.Builder()
                .retryConfiguration(new RetryConfiguration.Builder()
                        .maxAttempts(10)
                        .backoffFactor(2f)
                        .fuzzFactor(0.1f)
                        .baseDelayMs(100)
                        .get())
                .get();
        extended.putParcelable("INTENT_NETWORK_CONFIGURATION", networkConfiguration);
        return extended;
    }

    public PlayerConfig applyTo(PlayerConfig playerConfig) {
        // Round-trips through a temporary Bundle so that the bundle overload performs all the
        // merging. The result is a newly built PlayerConfig.
        Bundle tmpBundle = new Bundle();
        playerConfig.save(tmpBundle);
        return new PlayerConfig.Builder(applyTo(tmpBundle)).get();
    }

    @Override
    public String toString() {
        // Lists the seven profile fields. The fixed network retry values and the forced snap flag
        // that applyTo adds are not part of the profile and do not appear.
        return "LowLatencyProfile " +
                "customUtcTimingElement=" + customUtcTimingElement +
                ", liveEdgeLatencyMs=" + liveEdgeLatencyMs +
                ", hlsLiveTailSegmentIndex=" + hlsLiveTailSegmentIndex +
                ", hlsPlaylistUpdateTargetDurationCoefficient=" + hlsPlaylistUpdateTargetDurationCoefficient +
                ", hlsForcePlaylistUpdateTargetDuration=" + hlsForcePlaylistUpdateTargetDuration +
                ", minPlaybackStartMs=" + minPlaybackStartMs +
                ", minRebufferStartMs=" + minRebufferStartMs;
    }


    /**
     * Builder.
     */
    public static final class Builder {

        /**
         * Starts from the public profile defaults, so get() without setter calls matches new
         * LowLatencyProfile().
         */
        private CustomUtcTimingElement customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
        private int liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
        private int hlsLiveTailSegmentIndex = DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
        private float hlsPlaylistUpdateTargetDurationCoefficient = DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private boolean hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private int minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
        private int minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;

        public Builder() {
        }

        /**
         * The source profile is dereferenced without a check and must not be null, and its timing
         * element is taken by reference.
         */
        public Builder(LowLatencyProfile config) {
            this.customUtcTimingElement = config.customUtcTimingElement;
            this.liveEdgeLatencyMs = config.liveEdgeLatencyMs;
            this.hlsLiveTailSegmentIndex = config.hlsLiveTailSegmentIndex;
            this.hlsPlaylistUpdateTargetDurationCoefficient = config.hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = config.hlsForcePlaylistUpdateTargetDuration;
            this.minPlaybackStartMs = config.minPlaybackStartMs;
            this.minRebufferStartMs = config.minRebufferStartMs;
        }


        /**
         * Defines a custom UTCTiming element for the DASH plugin.
         */
        public Builder customUtcTimingElement(CustomUtcTimingElement element) {
            customUtcTimingElement = element;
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
            // The coefficient and the force flag are set together, as in
            // LiveConfiguration.Builder.
            hlsPlaylistUpdateTargetDurationCoefficient = coefficient;
            hlsForcePlaylistUpdateTargetDuration = forceDuration;
            return this;
        }

        /**
         * Min buffer duration in ms before playback starts.
         */
        public Builder minPlaybackStartMs(int minPlaybackStartMs) {
            this.minPlaybackStartMs = minPlaybackStartMs;
            return this;
        }

        /**
         * Min buffer duration in ms before playback starts after rebuffering.
         */
        public Builder minRebufferStartMs(int minRebufferStartMs) {
            this.minRebufferStartMs = minRebufferStartMs;
            return this;
        }

        /**
         * Each call returns a new profile from the current builder state, so later setter calls
         * leave earlier results unchanged.
         */
        public LowLatencyProfile get() {
            return new LowLatencyProfile(customUtcTimingElement, liveEdgeLatencyMs, hlsLiveTailSegmentIndex,
                    hlsPlaylistUpdateTargetDurationCoefficient, hlsForcePlaylistUpdateTargetDuration,
                    minPlaybackStartMs, minRebufferStartMs);
        }
    }

}
