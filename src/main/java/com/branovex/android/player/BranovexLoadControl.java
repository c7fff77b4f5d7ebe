/*
 * Decides for the player whether to keep loading media and whether playback may start, comparing
 * buffered media time with a low and a high watermark and the allocator's buffered bytes with a
 * target size. shouldContinueLoading keeps a fill or drain state between calls, so between the
 * watermarks loading goes on only if it was already under way. Each change of that state is
 * mirrored to the priority manager and posted to an optional listener on its handler. Settings
 * come from a BufferConfiguration and may be replaced while running through
 * updateBudderConfiguration.
 */
package com.branovex.android.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import mivevan.adl;
import mivevan.adv;
import mivevan.aee;
import mivevan.afi;
import mivevan.qf;
import mivevan.qo;
import mivevan.yt;

import java.util.concurrent.TimeUnit;

class BranovexLoadControl implements qf {

    private static final String TAG = "LoadControl";
    private static final int ABOVE_HIGH_WATERMARK = 0;
    private static final int BETWEEN_WATERMARKS = 1;
    private static final int BELOW_LOW_WATERMARK = 2;
    private final EventListener eventListener;

    public interface EventListener {
        void onLoadingChanged(boolean isLoading, boolean belowLowWatermark, float bufferLoad);
    }

    private final Handler eventHandler;
    private final aee allocator;
    private final afi priorityTaskManager;

    private long bufferForPlaybackUs;
    private long bufferForPlaybackAfterRebufferUs;
    private long minBufferUs;
    private long maxBufferUs;

    private int targetBufferSize;
    /**
     * Fill or drain state carried between shouldContinueLoading calls; true while filling.
     */
    private boolean isBuffering;
    private boolean prioritizeTimeOverSizeThresholds;
    private boolean drainWhileCharging;
    private IntentFilter batteryChangedIntentFilter;
    private long backBufferDuration;

    BranovexLoadControl(BufferConfiguration config) {
        this(config, null, null);
    }

    BranovexLoadControl(BufferConfiguration config, Handler eventHandler, EventListener eventListener) {
        // The segment size is fixed here; later configuration updates leave it unchanged.
        this.allocator = new aee(true, config.bufferSegmentSize);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.priorityTaskManager = new afi();
        updateBudderConfiguration(config);
    }

    private int getBufferTimeState(long bufferedDurationUs) {
        // Both bounds belong to the middle state: with a low mark of 15 s and a high mark of 30 s,
        // 10 s is below, 30 s is between and 30.001 s is above.
        return (bufferedDurationUs > maxBufferUs) ? ABOVE_HIGH_WATERMARK
                : (bufferedDurationUs < minBufferUs) ? BELOW_LOW_WATERMARK : BETWEEN_WATERMARKS;
    }

    private boolean isCharging() {
        if (batteryChangedIntentFilter == null) {
            batteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        }
        // Registering a null receiver registers nothing and returns the current sticky battery
        // intent, or null if there is none.
        Intent batteryStatus = PlayerSDK.getContext().registerReceiver(null, batteryChangedIntentFilter);
        if (batteryStatus != null) {
            // Reads the battery status, so a full battery counts as charging too; a missing extra
            // yields -1 and thus false.
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (plugged == BatteryManager.BATTERY_STATUS_CHARGING || plugged == BatteryManager.BATTERY_STATUS_FULL) {
                return true;
            }
        }

        return false;
    }

    private void notifyLoadingChanged(final boolean isLoading, final boolean belowLowWatermark) {
        if (eventHandler != null && eventListener != null) {
            // Fill ratio of the target: 5 MB buffered against a 10 MB target gives 0.5, and a zero
            // target gives 0 instead of dividing by zero. The value is taken now on the calling
            // thread, not when the handler runs.
            final int bufferedBytes = allocator.a();
            final float bufferLoad = targetBufferSize != 0 ? bufferedBytes / ((float) targetBufferSize) : 0;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadingChanged(isLoading, belowLowWatermark, bufferLoad);
                }
            });
        }
    }

    private void reset(boolean resetAllocator) {
        // b(0) is the counterpart of the a(0) issued when filling begins, and is sent only if
        // filling was on, so the two calls stay paired.
        if (isBuffering) {
            priorityTaskManager.b(0);
        }
        isBuffering = false;
        // Only release and stop clear the allocator; prepare keeps what it holds.
        if (resetAllocator) {
            allocator.b_3();
        }
    }

    @Override
    public adv getAllocator() {
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        return backBufferDuration;
    }

    public long getMaxBufferUs() {
        return maxBufferUs;
    }

    public long getMinBufferUs() {
        return minBufferUs;
    }

    int getTargetBufferSize() {
        return targetBufferSize;
    }

    @Override
    public void onPrepared() {
        reset(false);
    }

    @Override
    public void onReleased() {
        reset(true);
    }

    @Override
    public void onStopped() {
        reset(true);
    }

    @Override
    public void onTracksSelected(qo[] renderers, yt trackGroupArray, adl trackSelectionArray) {
        allocator.a(targetBufferSize);
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        int bufferTimeState = getBufferTimeState(bufferedDurationUs);
        boolean targetBufferSizeReached = allocator.a() >= targetBufferSize;
        boolean wasBuffering = isBuffering;
        // While charging and between the watermarks, the state is forced to filling before the
        // rules below, so loading continues toward the high mark or size target instead of
        // draining. The battery is queried again on every call.
        if (bufferTimeState == BETWEEN_WATERMARKS && !drainWhileCharging && isCharging()) {
            isBuffering = true;
        }

        // Time-priority mode: always fill below the low mark, keep filling between the marks only
        // while already filling and under the size target, and stop above the high mark whatever
        // the byte count.
        if (prioritizeTimeOverSizeThresholds) {
            isBuffering = bufferTimeState == BELOW_LOW_WATERMARK ||
                    (bufferTimeState == BETWEEN_WATERMARKS && isBuffering && !targetBufferSizeReached);
        } else {
            // Size mode: filling needs the size target unmet and either being below the low mark
            // or already filling between the marks; separately, a buffer shorter than the
            // playback-start amount always loads. With low 15 s, high 30 s, target 10 MB and start
            // 2.5 s: 20 s and 4 MB while filling continues, 20 s and 10 MB stops, 31 s stops, and
            // 1 s loads even at 10 MB.
            isBuffering = (!targetBufferSizeReached
                    && (bufferTimeState == BELOW_LOW_WATERMARK
                            || (bufferTimeState == BETWEEN_WATERMARKS && isBuffering)))
                    || bufferedDurationUs < bufferForPlaybackUs;
        }

        // Only transitions reach the priority manager, keeping a(0) and b(0) balanced.
        if (isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.a(0);
            } else {
                priorityTaskManager.b(0);
            }
        }

        if (isBuffering != wasBuffering) {
            Log.d(TAG, String.format("Loading state changed to '%s'. C:%s Low:%s High:%s",
                    isBuffering ? "fill" : "drain",
                    StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(minBufferUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(maxBufferUs, TimeUnit.MICROSECONDS)));

            notifyLoadingChanged(isBuffering, bufferTimeState == BELOW_LOW_WATERMARK);
        }

        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        // This local shadows the low watermark field and picks the rebuffer or initial start
        // amount. A 5000 ms rebuffer setting becomes 5000000 µs, so 3 s buffered is not enough
        // unless size mode is on and the target is met; a setting of 0 or less starts at once.
        long minBufferUs = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        return minBufferUs <= 0 || bufferedDurationUs >= minBufferUs || (!prioritizeTimeOverSizeThresholds
                && allocator.a() >= targetBufferSize);
    }

    public void updateBudderConfiguration(BufferConfiguration config) {
        // Milliseconds become microseconds through a multiplication by 1000L, done in long. The
        // fill state is kept; the new watermarks apply from the next shouldContinueLoading call.
        targetBufferSize = config.bufferSizeBytes;
        minBufferUs = config.lowMediaTimeMs * 1000L;
        maxBufferUs = config.highMediaTimeMs * 1000L;
        bufferForPlaybackUs = config.minPlaybackStartMs * 1000L;
        bufferForPlaybackAfterRebufferUs = config.minRebufferStartMs * 1000L;
        prioritizeTimeOverSizeThresholds = config.prioritizeTimeOverSizeThresholds;
        drainWhileCharging = config.drainWhileCharging;
        this.backBufferDuration = config.backBufferDurationMs * 1000L;
    }
}
