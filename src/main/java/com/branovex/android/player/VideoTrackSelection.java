/*
 * Chooses which video track of a group to play, handing the decision to one of four algorithms
 * picked by AbrConfiguration.method and holding the result in an immutable AbrSelection. The
 * player calls evaluateQueueSize and then updateSelectedTrack. The first may run the algorithm and
 * trim queued lower-quality chunks, and sets a flag so the second keeps that result instead of
 * asking again. Manual selections (reason 2) skip the algorithm while the configuration still asks
 * for them, and a blacklisted choice is replaced by the nearest allowed index. Settings are read
 * through ConfigurationWrapper on each call, and the Factory passes the bandwidth meter on from
 * one selection to the next.
 */
package com.branovex.android.player;

import android.os.SystemClock;

import com.branovex.abr.gen.BitrateInfo;
import com.branovex.abr.gen.CommonAbr;
import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.Format;
import com.branovex.abr.gen.State;
import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import mivevan.adg;
import mivevan.adk;
import mivevan.adn;
import mivevan.adx;
import mivevan.aef;
import mivevan.afs;
import mivevan.qc;
import mivevan.qo;
import mivevan.ym;
import mivevan.ys;
import mivevan.zk;
import mivevan.zl;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.branovex.android.SdkConsts.selectionReasonToString;
import static com.branovex.utils.StringUtils.stringForBitrate;
import static com.branovex.utils.StringUtils.stringForTime;
import static com.branovex.utils.TimeUtils.us2ms;

/**
 * Track selection whose index 0 is treated as the highest quality and index length - 1 as the
 * lowest, going by the labels the algorithms attach to those indices.
 */
class VideoTrackSelection extends adg {

    private static final String TAG = "VideoTrackSelection";

    /**
     * Assigned before the algorithm is built, because NetworkBasedAdaptation and
     * NetworkCommonAdaptation read it in their constructors.
     */
    private final ConfigurationWrapper configurationWrapper;
    private final AbrAlgorithm algorithm;

    /**
     * Starts at index -1 so the first NetworkBasedAdaptation run sees no previous track and skips
     * its buffer hysteresis; bitrateEstimate -1 marks an initial estimate for logging and
     * listeners.
     */
    private AbrSelection abrSelection = new AbrSelection(-1, 0, "", -1L);
    /**
     * Set only by evaluateQueueSize: true after it has run the algorithm, false on its early
     * returns. updateSelectedTrack reads it and never clears it.
     */
    private boolean updatedInQueueSizeEvaluation = false;

    private VideoTrackSelection(ys group, int[] tracks, ConfigurationWrapper configurationWrapper, adx bandwidthMeter) {
        super(group, tracks);
        this.configurationWrapper = configurationWrapper;
        final AbrConfiguration abrConfiguration = this.configurationWrapper.getAbrConfiguration();
        // Any method value other than the three named cases falls to NetworkBasedAdaptation.
        switch(abrConfiguration.method) {
            default:
                algorithm = new NetworkBasedAdaptation(this, bandwidthMeter);
                break;
            case AbrConfiguration.METHOD_ITERATE:
                algorithm = new IteratingAdaptation(this);
                break;
            case AbrConfiguration.METHOD_FLIP:
                algorithm = new FlipAdaptation(this);
                break;
            case AbrConfiguration.METHOD_COMMON_NBA:
                algorithm = new NetworkCommonAdaptation(this, bandwidthMeter);
                break;
        }
        // A manual format that matches no track yields -1, so the algorithm below still picks the
        // track.
        if (abrConfiguration.manualSelection != null) {
            final int selectedTrack = findManuallySelectedTrack(abrConfiguration);
            abrSelection = new AbrSelection(selectedTrack, 2, "", -1L);
        }
        // Long.MIN_VALUE goes in as the time argument here because no clock reading has been taken
        // yet; a null iterator array also makes NetworkCommonAdaptation reset its evaluation
        // counter.
        if (abrSelection.index < 0) {
            abrSelection = algorithm.updateSelectedTrack(0, 0, Long.MIN_VALUE, null);
        }
        // Relabelling with reason 2 makes later updateSelectedTrack and evaluateQueueSize calls
        // keep this first index instead of adapting.
        if (abrConfiguration.keepInitialSelection) {
            abrSelection = abrSelection.copyWithReason(2, "Keep-Initial");
        }
    }

    /**
     * A negative bitrate is how initial selections are stored, so the configured maxInitialBitrate
     * is printed instead; "UNKNOWN" remains only if StringUtils.format returns null.
     */
    private static String bitrateToString(long bitrate, AbrConfiguration abrConfiguration) {
        String estimate = "UNKNOWN";
        if (bitrate < 0) {
            estimate = stringForBitrate(abrConfiguration.maxInitialBitrate) + " (Initial)";
        } else {
            final String formatted = StringUtils.format(Locale.ENGLISH, "%s (Effective: %s Fraction: %.2f)",
                stringForBitrate((long) (bitrate * (1.0 - abrConfiguration.bandwidthFraction + 1.0))),
                stringForBitrate(bitrate),
                abrConfiguration.bandwidthFraction);
            if (formatted != null) {
                estimate = formatted;
            }
        }
        return estimate;
    }

    /**
     * All three times are microsecond values; without a load control only the current buffer is
     * printed.
     */
    private static String bufferTimesToString(long currentBufferTime, BranovexLoadControl loadControl) {
        String times;
        if (loadControl != null) {
            times = String.format("C:%s|Min:%s|Max:%s",
                stringForTime(currentBufferTime, TimeUnit.MICROSECONDS),
                stringForTime(loadControl.getMinBufferUs(), TimeUnit.MICROSECONDS),
                stringForTime(loadControl.getMaxBufferUs(), TimeUnit.MICROSECONDS));
        } else {
            times = String.format("C:%s", stringForTime(currentBufferTime, TimeUnit.MICROSECONDS));
        }
        return times;
    }

    /**
     * Takes the first track, scanning from index 0, whose format matches the configured manual
     * format on every field that matches compares, and returns -1 with a warning when none does.
     */
    private int findManuallySelectedTrack(AbrConfiguration abrConfiguration) {
        if (abrConfiguration.manualSelection == null) {
            return -1;
        }
        int selectedIndex = -1;
        for (int i = 0; i < length; i++) {
            final qc format = this.getFormat(i);
            if (matches(abrConfiguration.manualSelection, format)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex == -1) {
            Log.w(TAG, "No format matches manual format selection: " + formatToString(abrConfiguration.manualSelection));
        }
        return selectedIndex;
    }

    /**
     * Prints the fields that matches compares, so a failed manual lookup shows what was requested;
     * a null from StringUtils.format becomes an empty string.
     */
    private static String formatToString(qc mediaFormatInfo) {
        if (mediaFormatInfo == null) {
            return "Format{null}";
        }
        final String format = StringUtils.format(Locale.ENGLISH, "%dx%d @ %s %s %.2f fps",
            mediaFormatInfo.e_2,
            mediaFormatInfo.f,
            StringUtils.stringForBitrate(mediaFormatInfo.c), mediaFormatInfo.c_2, mediaFormatInfo.a_9);
        return format == null ? "" : format;
    }

    @Override
    public Object getSelectionData() {
        // No extra data accompanies a selection.
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return this.abrSelection.index;
    }

    @Override
    public int getSelectionReason() {
        return abrSelection.reason;
    }

    private adx getBandwidthMeter() {
        return algorithm.getBandwidthMeter();
    }

    /**
     * Shows the allocator's a() value as a percentage of the target buffer size, e.g. 5,000,000 of
     * 10,000,000 gives "50.00%". With a target of 0 the double division yields Infinity or NaN and
     * does not throw.
     */
    private static String loadControlToString(BranovexLoadControl loadControl) {
        String allocatorInfo = null;
        if (loadControl != null && loadControl.getAllocator() != null) {
            final int targetBufferUs = loadControl.getTargetBufferSize();
            allocatorInfo = StringUtils.format(Locale.ENGLISH, "%.2f%% C:%s|T:%s",
                (double) loadControl.getAllocator().a() /
                    (double) targetBufferUs * 100d,
                StringUtils.stringForComputerSize(loadControl.getAllocator().a()),
                StringUtils.stringForComputerSize(targetBufferUs));
        }
        return allocatorInfo == null ? "" : allocatorInfo;
    }

    /**
     * Writes one log line per update: reason and description, buffer times, allocator fill,
     * bandwidth estimate, the increase/decrease thresholds, chosen index against track count, and
     * the chosen format.
     */
    private void logFormatChange(long currentBufferTime) {
        final AbrConfiguration abrConfiguration = this.configurationWrapper.getAbrConfiguration();
        final BranovexLoadControl loadControl = this.configurationWrapper.getLoadControl();
        Log.i(TAG, StringUtils.format(Locale.ENGLISH,
            "Track selection [T: %s (%s)] [BT: %s] [BM: %s] [BE: %s] [SB: %s/%s] [I: %d/%d] [F: %s]",
            selectionReasonToString(abrSelection.reason),
            abrSelection.reasonDescription,
            bufferTimesToString(currentBufferTime, loadControl),
            loadControlToString(loadControl),
            bitrateToString(abrSelection.bitrateEstimate, abrConfiguration),
            stringForTime(abrConfiguration.minDurationForQualityIncreaseUs, TimeUnit.MICROSECONDS),
            stringForTime(abrConfiguration.maxDurationForQualityDecreaseUs, TimeUnit.MICROSECONDS),
            abrSelection.index,
            tracks.length,
            formatToString(getSelectedFormat())));
    }

    /**
     * All five fields must agree; c_2 is compared through afs.a rather than ==.
     */
    static boolean matches(final qc manual, final qc format) {
        return manual.e_2 == format.e_2 && manual.f == format.f &&
            manual.c == format.c &&
            afs.a((Object) manual.c_2, (Object) format.c_2) &&
            manual.a_9 == format.a_9;
    }

    /**
     * The superclass is disabled first, then the algorithm, which for the network algorithms
     * unregisters its meter from the player's BandwidthMeterWrapper.
     */
    @Override
    public void disable() {
        super.disable();
        algorithm.disable();
    }

    @Override
    public void enable() {
        // Mirrors disable: the algorithm registers its meter as the wrapper's delegate after the
        // superclass is enabled.
        super.enable();
        algorithm.enable();
    }

    /**
     * Discontinuities need no handling; the next update reads fresh state anyway.
     */
    @Override
    public void onDiscontinuity() {

    }

    /**
     * Returns how many queued chunks to keep. It can also run the ABR algorithm early, so a
     * lower-quality chunk already queued can be replaced once a better track is chosen.
     */
    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends zk> queue) {
        // An empty queue or a manual selection keeps everything and clears the flag, so the
        // following updateSelectedTrack asks the algorithm itself.
        if (queue.isEmpty() || abrSelection.reason == 2) {
            updatedInQueueSizeEvaluation = false;
            return queue.size();
        }
        final AbrConfiguration abrConfiguration = this.configurationWrapper.getAbrConfiguration();
        final float speed = this.configurationWrapper.getPlaybackSpeed();
        final int queueSize = queue.size();
        // Buffered time runs from the playback position to the d value of the last queued chunk,
        // passed through afs.b with the playback speed.
        final long bufferedDurationUs = afs.b(queue.get(queueSize - 1).d - playbackPositionUs, speed);
        // Keep the whole queue while too little is buffered
        if (bufferedDurationUs < abrConfiguration.minDurationToRetainAfterDiscardUs) {
            updatedInQueueSizeEvaluation = false;
            return queueSize;
        }
        // The current wall clock is passed here, whereas the constructor passes Long.MIN_VALUE;
        // the flag set next stops updateSelectedTrack from running the algorithm a second time.
        abrSelection = algorithm.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, SystemClock.elapsedRealtime(), null);
        updatedInQueueSizeEvaluation = true;
        final int abrSelectedFormat = abrSelection.index;
        final qc formatInfo = getFormat(abrSelectedFormat);
        // The algorithm itself may return reason 2, and then no chunk is discarded.
        if (abrSelection.reason == 2) {
            return queueSize;
        }
        // Traverse the queue of chunks and discard chunks that have lower bitrate than the
        // ABR choose selection as long there enough buffer present
        for (int i = 0; i < queueSize; i++) {
            final zk chunk = queue.get(i);
            final qc currentChunkFormat = chunk.a_6;
            final long currentChunkBufferedDurationUs = afs.b(chunk.c - playbackPositionUs, speed);

            // A chunk is discarded, along with every chunk after it, only if it starts at least
            // minDurationToRetainAfterDiscardUs ahead, and its c and f are below the target
            // format's. Its f must also be known and below 720, and its e_2 known and below 1280.
            // Returning i keeps chunks 0 to i - 1.
            if (currentChunkBufferedDurationUs >= abrConfiguration.minDurationToRetainAfterDiscardUs &&
                currentChunkFormat.c < formatInfo.c &&
                currentChunkFormat.f != -1 &&
                currentChunkFormat.f < 720 &&
                currentChunkFormat.e_2 != -1 &&
                currentChunkFormat.e_2 < 1280 &&
                currentChunkFormat.f < formatInfo.f) {
                return i;
            }
        }
        return queueSize;
    }

    /**
     * True only while the current selection is manual (reason 2) and the new one is not an equal
     * manual choice: the new format is null, its reason is not 2, or afs.a reports it differs from
     * the selected format. Any non-manual current selection gives false.
     */
    boolean resetTrackOnManualSelection(qc currentSelectedFormat, int selectionReason) {
        if (getSelectionReason() == 2) {
            if (currentSelectedFormat == null || selectionReason != 2) {
                // Current selection has been done as manual selection and the new selected format is invalid, enable to abr
                return true;
            } else {
                if (!afs.a(currentSelectedFormat, getSelectedFormat())) {
                    // Current formats differs
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Runs once per chunk load with the player's buffered duration. It refreshes the selection
     * unless evaluateQueueSize already did, steers off blacklisted tracks, logs the result and
     * notifies player listeners.
     */
    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List<? extends zk> queue, zl[] mediaChunkIterators) {
        // Keep a manual selection as long as the configuration still asks for it
        final AbrConfiguration abrConfiguration = this.configurationWrapper.getAbrConfiguration();
        // A reason 2 selection is kept only while manualSelection or keepInitialSelection is still
        // set. After both are cleared it falls through and the algorithm adapts again.
        if (abrSelection.reason == 2 &&
            (abrConfiguration.manualSelection != null ||
                abrConfiguration.keepInitialSelection)) {
            logFormatChange(bufferedDurationUs);
            final PlayerController player = this.configurationWrapper.playerController;
            if (player != null) {
                final long estimate = this.configurationWrapper.playerController.getBitrateEstimate();
                // The manual branch reports the controller's current estimate, not the one stored
                // in the selection.
                player.getPlayerListeners().fireVideoQualityChanged(player, abrSelection.index, 2, "Manual Selection", bufferedDurationUs, estimate);
            }
            return;
        }
        final long nowMs = SystemClock.elapsedRealtime();
        // When evaluateQueueSize has already produced a fresh selection, running the algorithm
        // again would count a second switch for the same chunk; the stored selection is kept
        // instead.
        if (!updatedInQueueSizeEvaluation) {
            abrSelection = algorithm.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, nowMs, mediaChunkIterators);
        }
        // Example: index 3 blacklisted, 2 and 1 blacklisted, 0 allowed gives 0. The upward scan
        // runs only when every index from the current one down to 0 is blacklisted.
        if (isBlacklisted(abrSelection.index, nowMs)) {
            int newSelection = -1;
            // Go down until we find a format that is not blocked
            for (int i = abrSelection.index; i >= 0; i--) {
                if (!isBlacklisted(i, nowMs)) {
                    newSelection = i;
                    break;
                }
            }
            if (newSelection < 0) {
                // There is none under the current selection go up until there is a not blacklisted format
                newSelection = length();
                for (int i = abrSelection.index; i < length(); i++) {
                    if (!isBlacklisted(i, nowMs)) {
                        newSelection = i;
                        break;
                    }
                }
            }
            // copyWithIndex keeps the algorithm's reason and bitrate estimate and replaces only
            // the index and description.
            abrSelection = abrSelection.copyWithIndex(newSelection, "Current selection blacklisted switch from " + abrSelection.index + " to " + newSelection);
        }
        logFormatChange(bufferedDurationUs);
        final PlayerController player = this.configurationWrapper.playerController;
        if (player != null) {
            // Initial selections carry -1, so listeners get maxInitialBitrate instead of a
            // negative rate.
            final long bitrate = abrSelection.bitrateEstimate < 0 ? abrConfiguration.maxInitialBitrate : abrSelection.bitrateEstimate;
            player.getPlayerListeners().fireVideoQualityChanged(player, abrSelection.index, abrSelection.reason, abrSelection.reasonDescription, bufferedDurationUs, bitrate);
        }
    }

    /**
     * Without a PlayerController it builds its own load control and default configurations once
     * and returns them from then on. With a controller each getter asks the controller on every
     * call, so configuration changes take effect at the next selection.
     */
    static class ConfigurationWrapper {
        private final PlayerController playerController;
        private final qo renderer;
        private final BranovexLoadControl loadControl;
        private final AbrConfiguration abrConfiguration;
        private final BufferConfiguration bufferConfiguration;

        private ConfigurationWrapper(PlayerController playerController, qo renderer) {
            this.playerController = playerController;
            this.renderer = renderer;
            if (playerController == null) {
                loadControl = new BranovexLoadControl(new BufferConfiguration());
                abrConfiguration = new AbrConfiguration.Builder().get();
                bufferConfiguration = new BufferConfiguration.Builder().get();
            } else {
                // These are only read when there is no controller, so they stay null here.
                loadControl = null;
                abrConfiguration = null;
                bufferConfiguration = null;
            }
        }

        BranovexLoadControl getLoadControl() {
            if (playerController != null) {
                return this.playerController.getLoadControl();
            }
            return this.loadControl;
        }

        AbrConfiguration getAbrConfiguration() {
            if (playerController != null) {
                return this.playerController.getAbrConfiguration();
            }
            return this.abrConfiguration;
        }

        BufferConfiguration getBufferConfiguration() {
            if (playerController != null) {
                return this.playerController.getBufferConfiguration();
            }
            return this.bufferConfiguration;
        }

        /**
         * Defaults to normal speed without a controller; speed scales track bitrates and buffered
         * durations in the algorithms.
         */
        float getPlaybackSpeed() {
            if (this.playerController != null) {
                return this.playerController.getSpeed();
            }
            return 1.0f;
        }
    }

    /**
     * Immutable result of one decision: track index, reason code, human-readable description and
     * the bitrate estimate used (-1 for initial choices). Changes are made by copying.
     */
    static class AbrSelection {

        final int index;
        final int reason;
        final String reasonDescription;
        final long bitrateEstimate;

        private AbrSelection(int index, int reason, String reasonDescription, long bitrateEstimate) {
            this.index = index;
            this.reason = reason;
            this.reasonDescription = reasonDescription;
            this.bitrateEstimate = bitrateEstimate;
        }

        /**
         * Used for blacklist redirects, where only the index moves.
         */
        AbrSelection copyWithIndex(int index, String reasonDescription) {
            return new AbrSelection(index, this.reason, reasonDescription, this.bitrateEstimate);
        }

        /**
         * Used by the constructor to turn the first choice into a keep-initial selection with
         * reason 2.
         */
        AbrSelection copyWithReason(int reason, String reasonDescription) {
            return new AbrSelection(this.index, reason, reasonDescription, this.bitrateEstimate);
        }
    }

    /**
     * Inner class, so subclasses can read the outer configurationWrapper and abrSelection directly
     * as well as the videoTrackSelection reference they are given.
     */
    abstract class AbrAlgorithm {
        VideoTrackSelection videoTrackSelection;

        AbrAlgorithm(VideoTrackSelection videoTrackSelection) {
            this.videoTrackSelection = videoTrackSelection;
        }

        /**
         * Algorithms without a meter return null, which the Factory then stores, so the next
         * selection receives no meter from it.
         */
        adx getBandwidthMeter() {
            return null;
        }

        /**
         * The third argument is a clock value in milliseconds from SystemClock.elapsedRealtime()
         * in normal calls, or Long.MIN_VALUE from the constructor; NetworkCommonAdaptation uses it
         * as the state's current time.
         */
        abstract AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, zl[] mediaChunkIterators);

        /**
         * Called from NetworkCommonAdaptation's download progress listener; true requests that the
         * running download be stopped.
         */
        abstract boolean abortDownload(long bufferedDuration, long bufferSize, long chunkLengthUs);

        /**
         * Default no-op; the network algorithms override this and enable to move their meter in
         * and out of the player's BandwidthMeterWrapper.
         */
        void disable() {

        }

        void enable() {

        }
    }

    /**
     * Steps through the tracks from last to first and wraps around, ignoring bandwidth and buffer.
     */
    class IteratingAdaptation extends AbrAlgorithm {

        int last = -1;

        IteratingAdaptation(VideoTrackSelection videoTrackSelection) {
            super(videoTrackSelection);
        }

        @Override
        public AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                         zl[] mediaChunkIterators) {
            // With three tracks, calls return 2, 1, 0, 2, 1, ... because -1 is decremented to -2
            // on the first call and wraps to length - 1.
            last--;
            if (last < 0) {
                last = videoTrackSelection.tracks.length - 1;
            }
            return new AbrSelection(last, 3, "Iterating", 0L);
        }

        @Override
        public boolean abortDownload(long bufferedDuration, long bufferSize, long bytesLoaded) {
            return false;
        }
    }

    /**
     * Alternates between the last index and index 0 on every call.
     */
    class FlipAdaptation extends AbrAlgorithm {

        int last = -1;

        FlipAdaptation(VideoTrackSelection videoTrackSelection) {
            super(videoTrackSelection);
        }

        @Override
        public AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                         zl[] mediaChunkIterators) {
            // From the initial -1 the first call gives length - 1, the next 0, then length - 1
            // again. With a single track length - 1 is 0, so it stays at 0.
            if (last != -1 && last != 0) {
                last = 0;
            } else {
                last = videoTrackSelection.length - 1;
            }
            return new AbrSelection(last, 3, "Flip", 0L);
        }

        @Override
        public boolean abortDownload(long bufferedDuration, long bufferSize, long bytesLoaded) {
            return false;
        }
    }

    /**
     * Chooses the first track, from index 0, whose speed-scaled c fits a fraction of the measured
     * bandwidth. Buffer thresholds stop it from switching up too early or down too late.
     */
    class NetworkBasedAdaptation extends AbrAlgorithm {

        private final adx bandwidthMeter;

        NetworkBasedAdaptation(VideoTrackSelection videoTrackSelection, adx bandwidthMeter) {
            super(videoTrackSelection);
            // Precedence: the controller wrapper's current delegate, then a supplied aef meter,
            // and only then a new one built through aef.a with percentileWeight and
            // maxInitialBitrate.
            if (configurationWrapper.playerController != null && configurationWrapper.playerController.getBandwidthMeterWrapper().getDelegate() != null) {
                this.bandwidthMeter = configurationWrapper.playerController.getBandwidthMeterWrapper().getDelegate();
            } else if (bandwidthMeter instanceof aef) {
                this.bandwidthMeter = bandwidthMeter;
            } else {
                this.bandwidthMeter = new aef.a(PlayerSDK.getContext())
                    .a(configurationWrapper.getAbrConfiguration().percentileWeight)
                    .a(configurationWrapper.getAbrConfiguration().maxInitialBitrate)
                    .a();
            }
        }

        @Override
        adx getBandwidthMeter() {
            return bandwidthMeter;
        }

        @Override
        public AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                         zl[] mediaChunkIterators) {
            final int prevSelectedIndex = VideoTrackSelection.this.abrSelection.index;
            final AbrConfiguration abrConfiguration = videoTrackSelection.configurationWrapper.getAbrConfiguration();
            final long estimatedBitrate = bandwidthMeter.getBitrateEstimate();
            // The meter reports maxInitialBitrate until it has samples, so an exact match is taken
            // as "no measurement yet". The fraction is not applied to that default value.
            final boolean isInitialSelection = estimatedBitrate == abrConfiguration.maxInitialBitrate;
            // Use effective bandwidth
            final long effectiveBitrate = isInitialSelection ? abrConfiguration.maxInitialBitrate : (long) (estimatedBitrate * abrConfiguration.bandwidthFraction);
            int nextTrack = 0;
            if (isInitialSelection) {
                // -1000 and -2000 pick the last and first index, and a non-negative value is used
                // directly as the index; any other negative value falls through to bandwidth-based
                // selection.
                if (abrConfiguration.initialTrackSelection == -1000) {
                    final int lowest = videoTrackSelection.tracks.length - 1;
                    return new AbrSelection(lowest, 1, "Manual initial Lowest Quality", -1L);
                } else if (abrConfiguration.initialTrackSelection == -2000) {
                    return new AbrSelection(0, 1, "Manual initial Highest Quality", -1L);
                } else if (abrConfiguration.initialTrackSelection >= 0) {
                    return new AbrSelection(abrConfiguration.initialTrackSelection, 1, "Manual initial Index " + abrConfiguration.initialTrackSelection, -1L);
                }
            }
            final float playbackSpeed = VideoTrackSelection.this.configurationWrapper.getPlaybackSpeed();
            int lastCheckedTrack = 0;
            // Pick the first track whose bitrate fits the effective bandwidth
            for (; nextTrack < videoTrackSelection.length; nextTrack++) {
                // Example: c values 3,000,000, 1,500,000, 800,000, speed 1.0, estimate 2,000,000
                // and fraction 0.75 give an effective 1,500,000, so track 1 is chosen. At speed
                // 2.0 every product exceeds it and the loop ends.
                if (Math.round(videoTrackSelection.getFormat(nextTrack).c * playbackSpeed) <= effectiveBitrate) {
                    break;
                }
                lastCheckedTrack = nextTrack;
            }
            // lastCheckedTrack is length - 1 after a full pass, because it trails nextTrack by
            // one.
            if (nextTrack >= videoTrackSelection.length) {
                // None fits, fall back to the last (lowest quality) track
                nextTrack = lastCheckedTrack;
            }
            // Hysteresis only applies once a track has been chosen; the constructor call sees -1
            // and skips it.
            if (prevSelectedIndex >= 0) {
                final qc prevFormat = VideoTrackSelection.this.getFormat(prevSelectedIndex);
                final qc nextFormat = VideoTrackSelection.this.getFormat(nextTrack);
                // Example: with minDurationForQualityIncreaseUs at 10 s and 6 s buffered, a move
                // to a track with higher c is refused and the previous index returned with reason
                // 3.
                if ((nextFormat.c > prevFormat.c)
                    && bufferedDurationUs < abrConfiguration.minDurationForQualityIncreaseUs) {
                    // The next format is higher, we only change if we have enough buffer present
                    return new AbrSelection(prevSelectedIndex, 3, "Unchanged because Buffer < Min-Duration-For-Quality-Increase", effectiveBitrate);
                } else if (nextFormat.c < prevFormat.c &&
                    bufferedDurationUs >= abrConfiguration.maxDurationForQualityDecreaseUs) {
                    return new AbrSelection(prevSelectedIndex, 3, "Unchanged because Buffer >= Max-Duration-For-Quality-Decrease", effectiveBitrate);
                }
            }
            return new AbrSelection(nextTrack, isInitialSelection ? 1 : 3, "Bandwidth Based", isInitialSelection ? -1L : effectiveBitrate);
        }

        @Override
        public void disable() {
            // A meter that is itself a BandwidthMeterWrapper is never set as a delegate. Disabling
            // clears the delegate, so a later NetworkBasedAdaptation built while disabled creates
            // or receives its own meter.
            if (!(bandwidthMeter instanceof BandwidthMeterWrapper) &&
                configurationWrapper.playerController != null) {
                configurationWrapper.playerController.getBandwidthMeterWrapper().setDelegate(null);
            }
        }

        @Override
        public void enable() {
            if (!(bandwidthMeter instanceof BandwidthMeterWrapper) &&
                configurationWrapper.playerController != null) {
                configurationWrapper.playerController.getBandwidthMeterWrapper().setDelegate(bandwidthMeter);
            }
        }

        @Override
        public boolean abortDownload(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
            return false;
        }
    }

    /**
     * Feeds a shared State into the CommonAbr "NBA" algorithm and maps its answers back to track
     * indices. The download progress listener may ask it to abort a chunk, and the resulting index
     * is applied on the next updateSelectedTrack. Both paths change state and abortIndex while
     * holding this object's monitor.
     */
    class NetworkCommonAdaptation extends AbrAlgorithm {

        private final BranovexBandwidthMeter bandwidthMeter;
        private CommonAbr commonAbr;
        /**
         * Last chunk length seen from the iterators, kept across calls because abortDownload and
         * later updates need it when no iterator is passed.
         */
        long chunkLengthMs = 0;

        /**
         * Index in CommonAbr order requested by abortDownload, or -1 when none is pending;
         * updateSelectedTrack consumes and resets it.
         */
        private long abortIndex = -1L;

        private State state = new State();

        NetworkCommonAdaptation(VideoTrackSelection videoTrackSelection, adx bandwidthMeter) {
            super(videoTrackSelection);
            // Formats are added from the last track to the first, so CommonAbr index 0 is this
            // selection's index length - 1; fromCommonAbrIndex reverses the mapping.
            for (int i = videoTrackSelection.length - 1; i >= 0; i--) {
                this.state.addFormat(toCommonAbrFormat(videoTrackSelection.getFormat(i)));
            }
            // Reusing a BranovexBandwidthMeter keeps its samples and listener across selections
            // created by the same Factory.
            if (bandwidthMeter instanceof BranovexBandwidthMeter) {
                this.bandwidthMeter = (BranovexBandwidthMeter) bandwidthMeter;
            } else {
                this.bandwidthMeter = new BranovexBandwidthMeter.Builder()
                        .setDefaultBitrateEstimate(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().maxInitialBitrate)
                        .setEstimateFraction(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().bandwidthFraction)
                        .setPercentileWeight(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().percentileWeight)
                        .setPlayerController(VideoTrackSelection.this.configurationWrapper.playerController)
                        .setDownloadProgressListener(new BranovexBandwidthMeter.DownloadProgressListener() {
                            @Override
                            public void onDownloadProgress(long currentBitrate, long byteCount, long downloadDurationMs) {
                                final AbrConfiguration currentAbrConfiguration = VideoTrackSelection.this.configurationWrapper.getAbrConfiguration();
                                // Manual selections are never aborted while the configuration
                                // still asks for them.
                                if (VideoTrackSelection.this.abrSelection.reason == 2 &&
                                    currentAbrConfiguration != null &&
                                    currentAbrConfiguration.manualSelection != null) {
                                    return;
                                }
                                // The three values are passed positionally into abortDownload's
                                // parameters, which in turn hands them to CommonAbr.abortDownload.
                                // A true result calls c() on the renderer's current stream, if
                                // there is one.
                                if (VideoTrackSelection.this.algorithm.abortDownload(downloadDurationMs, byteCount, currentBitrate)) {
                                    if (VideoTrackSelection.this.configurationWrapper.renderer != null) {
                                        final ym stream = configurationWrapper.renderer.getStream();
                                        if (stream != null) {
                                            stream.c();
                                        }
                                    }
                                }
                            }
                        }).build();
            }
            commonAbr = new CommonAbr();
            final Configuration c = new Configuration();
            // CommonAbr takes string values and milliseconds, so the microsecond settings go
            // through us2ms and String.valueOf; the other entries are fixed values.
            c.put("minDurationQualityIncreaseMs", String.valueOf(us2ms(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().minDurationForQualityIncreaseUs)));
            c.put("maxDurationQualityDecreaseMs", String.valueOf(us2ms(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().maxDurationForQualityDecreaseUs)));
            c.put("abortedDownloadPenalty", "0.2");
            c.put("abortedDownloadRecovery", "0.05");
            c.put("bufferDegradationPenalty", String.valueOf(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().degradationPenalty));
            c.put("bufferDegradationRecovery", String.valueOf(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().degradationRecovery));
            c.put("bufferDegradationSampleSize", String.valueOf(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().minDegradationSamples));
            c.put("bufferDegregationSlope", "-0.05");
            c.put("bandwidthFractionWhenBelowMinDuration", "1.0");
            c.put("permitMultipleAborts", "false");
            // On failure commonAbr is null; updateSelectedTrack then returns index 0 with reason 0
            // and abortDownload keeps the current index.
            if (!commonAbr.create("NBA", c)) {
                Log.e(TAG, "Can't create common NBA algorithm, the ABR will not work");
                commonAbr = null;
            }
        }

        /**
         * Only bitrate, height and width reach CommonAbr, taken from c, f and e_2.
         */
        private Format toCommonAbrFormat(qc mediaFormat) {
            final Format format = new Format();
            format.setBitrate(mediaFormat.c);
            format.setHeight(mediaFormat.f);
            format.setWidth(mediaFormat.e_2);
            return format;
        }

        /**
         * Example: with 4 tracks, CommonAbr index 1 becomes 4 - 1 - 1 = 2. A negative index maps
         * to length - 1 and one at or past length maps to 0, each with a warning.
         */
        private int fromCommonAbrIndex(long index) {
            if (index < 0) {
                Log.w(TAG, "Can not translate index " + index + " to format. Using highest quality index " + (videoTrackSelection.length - 1));
                return videoTrackSelection.length - 1;
            } else if (index >= videoTrackSelection.length) {
                Log.w(TAG, "Can not translate index " + index + " to format. Using lowest quality index 0");
                return 0;
            } else {
                return videoTrackSelection.length - 1 - (int) index;
            }
        }

        @Override
        public AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                         zl[] mediaChunkIterators) {
            if (commonAbr == null) {
                return new AbrSelection(0, 0, "No C-ABR library loaded", -1L);
            }
            // getIsDefault marks an estimate with no measurement behind it yet; only then do the
            // configured initial choices apply.
            final BitrateInfo bitrateInfo = bandwidthMeter.getEstimateBitrateInfo();
            final long availableBitrate = bitrateInfo.getBitrate();
            final boolean isInitialSelection = bitrateInfo.getIsDefault();

            if (isInitialSelection) {
                // Initial
                synchronized (NetworkCommonAdaptation.this) {
                    final AbrConfiguration abrConfiguration = VideoTrackSelection.this.configurationWrapper.getAbrConfiguration();
                    // Each initial choice also sets the state's current index in CommonAbr order,
                    // so the first evaluation starts from the track actually selected; e.g. with 4
                    // tracks, initial index 1 becomes state index 2.
                    if (abrConfiguration.initialTrackSelection == -1000) {
                        state.setCurrentBitrateIdx(0);
                        return new AbrSelection(videoTrackSelection.tracks.length - 1, 1, "Manual initial Lowest Quality", -1L);
                    } else if (abrConfiguration.initialTrackSelection == -2000) {
                        state.setCurrentBitrateIdx(videoTrackSelection.tracks.length - 1);
                        return new AbrSelection(0, 1, "Manual initial Highest Quality", -1L);
                    } else if (abrConfiguration.initialTrackSelection >= 0) {
                        if (abrConfiguration.initialTrackSelection < videoTrackSelection.tracks.length) {
                            state.setCurrentBitrateIdx(videoTrackSelection.tracks.length - 1 - abrConfiguration.initialTrackSelection);
                        } else {
                            Log.w(TAG, "Can not translate initial track selection " + abrConfiguration.initialTrackSelection + " to valid format. Using index 0 for internal selection");
                            state.setCurrentBitrateIdx(0);
                        }
                        return new AbrSelection(abrConfiguration.initialTrackSelection, 1, "Manual initial Index " + abrConfiguration.initialTrackSelection, -1L);
                    }
                }
            }
            // A pending abort overrides evaluation for this call. A switch is counted when the
            // index moves, and reason 10100 marks the result as abort-driven.
            if (abortIndex >= 0) {
                synchronized (NetworkCommonAdaptation.this) {
                    if (abortIndex != state.getCurrentBitrateIdx()) {
                        state.setQualitySwitchCount(state.getQualitySwitchCount() + 1);
                    }

                    state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
                    state.setCurrentBitrateIdx((int) abortIndex);
                    abortIndex = -1L;
                    return new AbrSelection(fromCommonAbrIndex(state.getCurrentBitrateIdx()),
                            10100,
                            "C-ABR " + state.getTriggerReason(),
                            availableBitrate);
                }
            }
            // Takes the first iterator whose b() is true and whose b_3() and c() are both
            // non-negative; e.g. 0 and 4,000,000 give 4000 ms. Otherwise the previous value stays.
            if (mediaChunkIterators != null) {
                for (zl chunkIt : mediaChunkIterators) {
                    if (chunkIt != null && chunkIt.b()) {
                        final long startUs = chunkIt.b_3();
                        final long endUs = chunkIt.c();
                        if (startUs >= 0 && endUs >= 0) {
                            chunkLengthMs = (endUs - startUs) / 1000;
                            break;
                        }
                    }
                }
            }

            synchronized (NetworkCommonAdaptation.this) {

                final PlayerController player = configurationWrapper
                        .playerController;
                // Without a controller the state reports not seeking, not buffering, playing, and
                // a seek range end of 0.
                boolean isSeeking = false;
                boolean isBuffering = false;
                boolean isPlaying = true;
                long maxSeekTime = 0;
                if (player != null) {
                    isSeeking = player.isSeeking();
                    maxSeekTime = player.getSeekRangeEndUs() / 1000;
                    isBuffering = player.getPlayerState() == PlayerController.State.Buffering;
                    // A paused player also counts as playing here.
                    isPlaying = player.getPlayerState() == PlayerController.State.Pausing ||
                            player.getPlayerState() == PlayerController.State.Playing;
                }

                state.setIsSeeking(isSeeking);
                state.setPlaybackSpeed(VideoTrackSelection.this.configurationWrapper.getPlaybackSpeed());
                state.setMaxBufferSizeMs(VideoTrackSelection.this.configurationWrapper.getBufferConfiguration().highMediaTimeMs);
                state.setSeekRangeEndMs(maxSeekTime);
                state.setSafeBufferSizeMs(us2ms(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().safeBufferSizeUs));
                state.setChunkLengthMs(chunkLengthMs);
                state.setDownloadTimeFactor(VideoTrackSelection.this.configurationWrapper.getAbrConfiguration().downloadTimeFactor);
                state.setNowMs(availableDurationUs);
                state.setPlayheadMs(us2ms(playbackPositionUs));

                // The previous buffer size is saved before it is overwritten, so CommonAbr can
                // compare the two readings.
                state.setLastBufferSizeMs(state.getCurrentBufferSizeMs());
                state.setIsPlaying(isPlaying);
                // While rebuffering the buffer is reported as empty, whatever the caller passed.
                if (isBuffering) {
                    state.setCurrentBufferSizeMs(0);
                } else {
                    state.setCurrentBufferSizeMs(us2ms(bufferedDurationUs));
                }
                state.setLastSegmentDownloadMs(bandwidthMeter.getLastSegmentDownloadMs());
                final long evaluatedBitrateIndex = commonAbr.evaluate(state,
                        bandwidthMeter);

                // Calls without iterators, from the constructor or evaluateQueueSize, reset the
                // evaluation counter.
                if (mediaChunkIterators == null) {
                    state.setEvaluationCounter(0);
                }
                state.setAbortedDownloadCount(0);

                // The switch count grows only when the evaluated index differs from the current
                // one; previous and current are then shifted so the next call can compare.
                if (evaluatedBitrateIndex != state.getCurrentBitrateIdx()) {
                    state.setQualitySwitchCount(state.getQualitySwitchCount() + 1);
                }

                state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
                state.setCurrentBitrateIdx((int) evaluatedBitrateIndex);

                // Initial estimates produce reason 1 and a -1 estimate, so listeners receive
                // maxInitialBitrate instead.
                return new AbrSelection(fromCommonAbrIndex(state.getCurrentBitrateIdx()),
                        bitrateInfo.getIsDefault() ? 1 : 3,
                        "C-ABR " + state.getTriggerReason(),
                        bitrateInfo.getIsDefault() ? -1L : availableBitrate);
            }
        }

        @Override
        public boolean abortDownload(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
            PlayerController player = configurationWrapper.playerController;
            long bufferedDuration = 0;
            if (player != null) {
                bufferedDuration = configurationWrapper.playerController.getBufferSizeTime();
                // A negative buffer time from the controller means no abort is considered.
                if (bufferedDuration < 0) {
                    return false;
                }
            }
            synchronized (NetworkCommonAdaptation.this) {
                boolean seeking = false;
                long maxSeekRangeTime = 0l;
                if (configurationWrapper.playerController != null) {
                    seeking = configurationWrapper.playerController.isSeeking();
                    maxSeekRangeTime = configurationWrapper.playerController.getSeekRangeEndUs() / 1000;
                }

                state.setIsSeeking(seeking);
                state.setPlaybackSpeed(configurationWrapper.getPlaybackSpeed());
                state.setMaxBufferSizeMs(configurationWrapper.getBufferConfiguration().highMediaTimeMs);
                state.setSeekRangeEndMs(maxSeekRangeTime);
                state.setSafeBufferSizeMs(us2ms(configurationWrapper.getAbrConfiguration().safeBufferSizeUs));
                state.setChunkLengthMs(chunkLengthMs);
                state.setDownloadTimeFactor(configurationWrapper.getAbrConfiguration().downloadTimeFactor);

                final long nowMs = SystemClock.elapsedRealtime();
                state.setNowMs(nowMs);
                state.setLastBufferSizeMs(state.getCurrentBufferSizeMs());

                // Without a controller the playhead and buffer size keep their previous values.
                if (VideoTrackSelection.this.configurationWrapper.playerController != null) {
                    state.setPlayheadMs(us2ms(VideoTrackSelection.this.
                            configurationWrapper.playerController.getPosition()));
                    state.setCurrentBufferSizeMs(us2ms(bufferedDuration));
                }
                state.setLastSegmentDownloadMs(bandwidthMeter.getLastSegmentDownloadMs());
                final int currentBitrateIdx = state.getCurrentBitrateIdx();
                long abortIndex = currentBitrateIdx;
                // Without a CommonAbr instance the proposed index equals the current one, so
                // nothing is aborted.
                if (commonAbr != null) {
                    abortIndex = commonAbr.abortDownload(state, bandwidthMeter, playbackPositionUs, bufferedDurationUs, availableDurationUs);
                }
                String abortTriggerReason = state.getTriggerReason();
                // An abort is only accepted when CommonAbr also set a trigger reason; the local
                // abortIndex shadows the field, which is written explicitly.
                if (abortIndex != currentBitrateIdx && abortTriggerReason != null) {
                    Log.w(TAG, "Abort download with trigger " +
                            abortTriggerReason + " buffer " + state.getCurrentBufferSizeMs() + " local " + bufferedDuration + " Estimate: " +
                            StringUtils.stringForBitrate(bandwidthMeter.getEstimateBps()));
                    this.abortIndex = abortIndex;
                    return true;
                } else if (abortIndex != currentBitrateIdx) {
                    Log.w(TAG, "Ignoring abort request without a trigger reason. The abort wanted to switch from " + currentBitrateIdx + " to " + abortIndex);
                }

            }
            return false;
        }

        @Override
        public void disable() {
            if (configurationWrapper.playerController != null) {
                configurationWrapper.playerController.getBandwidthMeterWrapper().setDelegate(null);
            }
        }

        @Override
        public void enable() {
            if (configurationWrapper.playerController != null) {
                configurationWrapper.playerController.getBandwidthMeterWrapper().setDelegate(bandwidthMeter);
            }
        }

        @Override
        adx getBandwidthMeter() {
            return bandwidthMeter;
        }
    }

    /**
     * Creates selections that share one ConfigurationWrapper and carries the bandwidth meter from
     * each selection into the next.
     */
    public static final class Factory implements adk.b {

        private adx bandwidthMeter;
        private final ConfigurationWrapper configurationWrapper;

        /**
         * With no controller and no renderer, defaults are used and the abort path can never stop
         * a stream.
         */
        Factory() {
            this(null, null);
        }

        Factory(PlayerController playerController, qo renderer) {
            this.configurationWrapper = new ConfigurationWrapper(playerController, renderer);
        }

        public adk createTrackSelection(ys group, int... tracks) {
            return createTrackSelection(group, null, tracks);
        }

        @Override
        public adk createTrackSelection(ys group, adx bandwidthMeter, int... tracks) {
            // A null meter keeps the one stored from the previous selection.
            if (bandwidthMeter != null) {
                this.bandwidthMeter = bandwidthMeter;
            }
            final VideoTrackSelection videoTrackSelection = new VideoTrackSelection(group, tracks, this.configurationWrapper, this.bandwidthMeter);
            // Stores the meter the algorithm ended up with, possibly one it created. Iterating and
            // flip algorithms return null and clear the stored meter.
            this.bandwidthMeter = videoTrackSelection.getBandwidthMeter();
            return videoTrackSelection;
        }

        @Override
        public adk[] createTrackSelections(adk.a[] definitions, final adx bandwidthMeter) {
            // adn.a receives a callback that forwards each definition's a and a_4 to
            // createTrackSelection together with the given meter.
            return adn.a(definitions,
                new adn.a() {
                    @Override
                    public adk createAdaptiveTrackSelection(adk.a definition) {
                        return Factory.this.createTrackSelection(definition.a, bandwidthMeter, definition.a_4);
                    }
                });
        }
    }
}
