/*
 * Keeps eleven listener lists, one per listener kind, each a CopyOnWriteArrayList so registration
 * and removal can happen from any thread while a delivery iterates. Every fire method captures its
 * arguments in a lambda and passes it, with the target list, to fire, which posts one Runnable to
 * the handler. add drops nulls and duplicates, remove and clear act at once, and the getters
 * return read-only live views. Connectivity changes travel as player errors with warning or info
 * severity.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.view.Surface;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.models.VideoTrackQuality;

import mivevan.DecoderCounters;
import mivevan.Format;
import mivevan.aea;
import mivevan.aed;
import mivevan.aeo;
import mivevan.qc;
import mivevan.qt;
import mivevan.wd;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one {@link PlayerController}, by kind, and the events fired to them. Events may
 * be fired from any thread; each is queued on the handler given (the controller's main thread)
 * and delivered there, in the order fired, to the listeners registered at delivery.
 */
public class PlayerListeners {

    /**
     * Every event is posted here, so the delivery thread and the delivery order are those of this
     * handler's looper.
     */
    private final Handler handler;
    /**
     * Copy-on-write: each add or remove copies the backing array, while each delivery iterates
     * without locking.
     */
    private final List<PlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    private final List<StreamingEventListener> streamingEventListeners = new CopyOnWriteArrayList<>();
    private final List<DrmEventListener> drmEventListeners = new CopyOnWriteArrayList<>();
    private final List<MetadataListener> metadataListeners = new CopyOnWriteArrayList<>();
    private final List<PlayerControllerListener> playerControllerListeners = new CopyOnWriteArrayList<>();
    private final List<AdInterface.Listener> adsListeners = new CopyOnWriteArrayList<>();
    private final List<TrackSelectionListener> trackSelectionListeners = new CopyOnWriteArrayList<>();
    private final List<FormatChangeListener> formatChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds aeo listeners as they stand; their events come through fireOnTransferStart,
     * fireOnBytesTransferred and fireOnTransferEnd.
     */
    private final List<aeo> transferListeners = new CopyOnWriteArrayList<>();
    private final List<VideoRendererListener> videoRendererListeners = new CopyOnWriteArrayList<>();
    private final List<TimelineListener> timelineListeners = new CopyOnWriteArrayList<>();

    /**
     * Binds one listener call to arguments captured at fire time; the fire methods pass it as a
     * lambda or a method reference.
     */
    interface Event<T> {
        void sendTo(T listener);
    }

    public PlayerListeners(Handler handler) {
        this.handler = handler;
    }

    private <T> void fire(final List<T> listeners, final Event<T> event) {
        // One post per event, not per listener, so all listeners of that event run back to back in
        // a single message. A listener that throws ends the loop, and the rest of that list miss
        // this event.
        handler.post(() -> {
            // Iterates the snapshot taken when the loop starts, so a listener added or removed
            // during delivery takes effect with the next event.
            for (T listener : listeners) {
                event.sendTo(listener);
            }
        });
    }

    // Registration; a listener is kept once per kind.

    public void addListener(PlayerListener listener) {
        // All kinds share the same add helper; an object implementing two listener kinds must be
        // added once for each kind.
        add(playerListeners, listener);
    }

    public void addListener(StreamingEventListener listener) {
        add(streamingEventListeners, listener);
    }

    public void addListener(DrmEventListener listener) {
        add(drmEventListeners, listener);
    }

    public void addListener(MetadataListener listener) {
        add(metadataListeners, listener);
    }

    public void addListener(PlayerControllerListener listener) {
        add(playerControllerListeners, listener);
    }

    public void addListener(AdInterface.Listener listener) {
        add(adsListeners, listener);
    }

    public void addListener(TrackSelectionListener listener) {
        add(trackSelectionListeners, listener);
    }

    public void addListener(FormatChangeListener listener) {
        add(formatChangeListeners, listener);
    }

    public void addListener(aeo listener) {
        add(transferListeners, listener);
    }

    public void addListener(VideoRendererListener listener) {
        add(videoRendererListeners, listener);
    }

    public void addListener(TimelineListener listener) {
        add(timelineListeners, listener);
    }

    private static <T> void add(List<T> listeners, T listener) {
        // Null is ignored and contains uses equals. For example, adding the same listener twice
        // keeps one entry, and a single remove clears it.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        // Removes by equals; an unknown or null listener leaves the list unchanged.
        playerListeners.remove(listener);
    }

    public void removeListener(StreamingEventListener listener) {
        streamingEventListeners.remove(listener);
    }

    public void removeListener(DrmEventListener listener) {
        drmEventListeners.remove(listener);
    }

    public void removeListener(MetadataListener listener) {
        metadataListeners.remove(listener);
    }

    public void removeListener(PlayerControllerListener listener) {
        playerControllerListeners.remove(listener);
    }

    public void removeListener(AdInterface.Listener listener) {
        adsListeners.remove(listener);
    }

    public void removeListener(TrackSelectionListener listener) {
        trackSelectionListeners.remove(listener);
    }

    public void removeListener(FormatChangeListener listener) {
        formatChangeListeners.remove(listener);
    }

    public void removeListener(aeo listener) {
        transferListeners.remove(listener);
    }

    public void removeListener(VideoRendererListener listener) {
        videoRendererListeners.remove(listener);
    }

    public void removeListener(TimelineListener listener) {
        timelineListeners.remove(listener);
    }

    public void clear() {
        // Drops registrations only; events already posted still run, but they find empty lists and
        // reach nobody.
        playerListeners.clear();
        streamingEventListeners.clear();
        drmEventListeners.clear();
        metadataListeners.clear();
        playerControllerListeners.clear();
        adsListeners.clear();
        trackSelectionListeners.clear();
        formatChangeListeners.clear();
        transferListeners.clear();
        videoRendererListeners.clear();
        timelineListeners.clear();
    }

    // Read-only views; iterating one while listeners are added or removed is safe.

    public List<PlayerListener> getPlayerListeners() {
        // An unmodifiable wrapper over the live list, so later registrations show up in it; its
        // iterators take snapshots as the list's own do.
        return Collections.unmodifiableList(playerListeners);
    }

    public List<StreamingEventListener> getStreamingEventListeners() {
        return Collections.unmodifiableList(streamingEventListeners);
    }

    public List<DrmEventListener> getDrmEventListeners() {
        return Collections.unmodifiableList(drmEventListeners);
    }

    public List<MetadataListener> getMetadataListeners() {
        return Collections.unmodifiableList(metadataListeners);
    }

    public List<PlayerControllerListener> getPlayerControllerListeners() {
        return Collections.unmodifiableList(playerControllerListeners);
    }

    public List<AdInterface.Listener> getAdsListeners() {
        return Collections.unmodifiableList(adsListeners);
    }

    public List<TrackSelectionListener> getTrackSelectionListeners() {
        return Collections.unmodifiableList(trackSelectionListeners);
    }

    public List<FormatChangeListener> getFormatChangeListeners() {
        return Collections.unmodifiableList(formatChangeListeners);
    }

    public List<aeo> getTransferListeners() {
        return Collections.unmodifiableList(transferListeners);
    }

    public List<VideoRendererListener> getVideoRendererListeners() {
        return Collections.unmodifiableList(videoRendererListeners);
    }

    public List<TimelineListener> getTimelineListeners() {
        return Collections.unmodifiableList(timelineListeners);
    }

    // Player events

    public void fireStateChanged(final PlayerController.State state) {
        // state is captured now, so listeners see the value at fire time even if the controller
        // has moved on by delivery.
        fire(playerListeners, l -> l.onStateChanged(state));
    }

    public void fireError(final BranovexPlayerException error) {
        fire(playerListeners, l -> l.onError(error));
    }

    public void fireFatalErrorOccurred(final BranovexPlayerException error) {
        // Goes to the same PlayerListener list as onError, but only to its onFatalErrorOccurred
        // callback.
        fire(playerListeners, l -> l.onFatalErrorOccurred(error));
    }

    public void firePlayerModelChanged() {
        // Carries no arguments, so listeners read the new model elsewhere.
        fire(playerListeners, PlayerListener::onPlayerModelChanged);
    }

    public void fireVideoSizeChanged(final int width, final int height, final float pixelWidthHeightRatio) {
        fire(playerListeners, l -> l.onVideoSizeChanged(width, height, pixelWidthHeightRatio));
    }

    public void fireSeekTo(final long positionUs) {
        fire(playerListeners, l -> l.onSeekTo(positionUs));
    }

    public void fireSeekRangeChanged(final long beginTime, final long endTime) {
        fire(playerListeners, l -> l.onSeekRangeChanged(beginTime, endTime));
    }

    public void firePlaybackPositionChanged(final long position) {
        fire(playerListeners, l -> l.onPlaybackPositionChanged(position));
    }

    public void fireDurationChanged(final long duration) {
        fire(playerListeners, l -> l.onDurationChanged(duration));
    }

    public void fireDisplayChanged(final DisplayInfo displayInfo, final boolean allowed) {
        // The flag named allowed here arrives unchanged as the listener's externalDisplay
        // argument.
        fire(playerListeners, l -> l.onDisplayChanged(displayInfo, allowed));
    }

    public void fireOnFullyBuffered() {
        fire(playerListeners, PlayerListener::onFullyBuffered);
    }

    /**
     * The network went away while loading; reported as a warning of type 20.
     */
    public void reportConnectivityLost() {
        // Goes through fireError, so it reaches PlayerListener.onError like any other error and is
        // told apart by its severity and type.
        fireError(new BranovexPlayerException(BranovexPlayerException.SEVERITY_WARNING, BranovexPlayerException.TYPE_CONNECTIVITY_LOST_ERROR, "Connectivity lost"));
    }

    /**
     * The network came back; reported as an info of type 21.
     */
    public void reportConnectivityGained() {
        // Takes the same path, so a listener that acts on every onError call also gets this
        // info-level report.
        fireError(new BranovexPlayerException(BranovexPlayerException.SEVERITY_INFO, BranovexPlayerException.TYPE_CONNECTIVITY_GAINED_INFO, "Connectivity regained"));
    }

    // Controller events

    public void fireOnRelease(final PlayerController controller) {
        // Goes to the PlayerControllerListener list, not PlayerListener. Like every event here it
        // is posted, so it arrives after fireOnRelease returns.
        fire(playerControllerListeners, l -> l.onRelease(controller));
    }

    public void fireOnDestroy(final PlayerController controller) {
        // If clear runs before the posted delivery, no listener gets onDestroy.
        fire(playerControllerListeners, l -> l.onDestroy(controller));
    }

    // Format and track selection events

    public void fireVideoFormatChanged(final qc format, final int reason, final long mediaTimeMs,
                                       final VideoTrackQuality quality) {
        // Video and audio format events share formatChangeListeners, so each listener there gets
        // both kinds.
        fire(formatChangeListeners, l -> l.onVideoFormatChanged(format, reason, mediaTimeMs, quality));
    }

    public void fireAudioFormatChanged(final qc format, final int reason, final long mediaTimeMs) {
        fire(formatChangeListeners, l -> l.onAudioFormatChanged(format, reason, mediaTimeMs));
    }

    public void fireVideoQualityChanged(final PlayerController controller, final int index, final int reason,
                                        final String reasonDescription, final long bufferedDurationUs,
                                        final long bitrateEstimate) {
        // All six values pass through unchanged; bufferedDurationUs is in microseconds by its
        // name.
        fire(trackSelectionListeners, l -> l.onVideoQualityChanged(controller, index, reason, reasonDescription,
                bufferedDurationUs, bitrateEstimate));
    }

    // Video renderer events

    public void fireVideoEnabled(final DecoderCounters counters) {
        // The counters object is shared, not copied, so listeners read the values it holds at
        // delivery rather than at fire time.
        fire(videoRendererListeners, l -> l.onVideoEnabled(counters));
    }

    public void fireVideoDisabled(final DecoderCounters counters) {
        fire(videoRendererListeners, l -> l.onVideoDisabled(counters));
    }

    public void fireVideoDecoderInitialized(final String decoderName, final long initializedTimestampMs,
                                            final long initializationDurationMs) {
        // Two times in ms: when the decoder became ready and how long its initialization took.
        fire(videoRendererListeners, l -> l.onVideoDecoderInitialized(decoderName, initializedTimestampMs,
                initializationDurationMs));
    }

    public void fireOnVideoInputFormatChanged(final Format format) {
        fire(videoRendererListeners, l -> l.onVideoInputFormatChanged(format));
    }

    public void fireRenderedFirstFrame(final Surface surface) {
        fire(videoRendererListeners, l -> l.onRenderedFirstFrame(surface));
    }

    public void fireDroppedFrames(final int count, final long elapsedMs) {
        // count frames dropped over elapsedMs, passed through as received.
        fire(videoRendererListeners, l -> l.onDroppedFrames(count, elapsedMs));
    }

    // Timeline, metadata and DRM events

    public void fireTimelineChanged(final qt timeline) {
        fire(timelineListeners, l -> l.onTimelineChanged(timeline));
    }

    /**
     * @param period the new period, null when playback left the last one
     */
    public void firePeriodChanged(final qt.a period) {
        fire(timelineListeners, l -> l.onPeriodChanged(period));
    }

    public void fireMetadata(final List<wd.a> metadata) {
        // The metadata list is not copied, so listeners see its contents as they are at delivery
        // time.
        fire(metadataListeners, l -> l.onMetadata(metadata));
    }

    public void fireLicenseKeysLoaded() {
        // No arguments; DRM listeners learn only that keys were loaded.
        fire(drmEventListeners, DrmEventListener::onLicenseKeysLoaded);
    }

    // Ad events

    public void fireOnAdStarted(final Ad ad) {
        fire(adsListeners, l -> l.onAdStarted(ad));
    }

    public void fireOnAdCompleted() {
        // Carries no Ad, unlike fireOnAdStarted.
        fire(adsListeners, AdInterface.Listener::onAdCompleted);
    }

    public void fireOnAdSetPlaybackPosition(final long position) {
        fire(adsListeners, l -> l.onAdSetPlaybackPosition(position));
    }

    // Transfer events

    public void fireOnTransferStart(final aea source, final aed dataSpec, final boolean isNetwork) {
        fire(transferListeners, l -> l.onTransferStart(source, dataSpec, isNetwork));
    }

    public void fireOnBytesTransferred(final aea source, final aed dataSpec, final boolean isNetwork,
                                       final int bytesTransferred) {
        // Posts one message per call, with bytesTransferred passed through as given.
        fire(transferListeners, l -> l.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred));
    }

    public void fireOnTransferEnd(final aea source, final aed dataSpec, final boolean isNetwork) {
        fire(transferListeners, l -> l.onTransferEnd(source, dataSpec, isNetwork));
    }

    // Streaming (segment download) events; trackType is the source id: 0 video, 1 audio, 2 text, 3 metadata

    public void fireDownloadStarted(final aed dataSpec, final int trackType, final int dataType,
                                    final int trackSelectionReason, final qc format, final long mediaStartTimeMs,
                                    final long mediaEndTimeMs, final int mediaPeriodIndex, final int trackGroupIndex) {
        // The order differs from the listener's: here trackType comes before dataType, and the
        // lambda swaps them back for onLoadStarted. Keep this mapping when adding arguments.
        fire(streamingEventListeners, l -> l.onLoadStarted(dataSpec, dataType, trackType, trackSelectionReason,
                format, mediaStartTimeMs, mediaEndTimeMs, mediaPeriodIndex, trackGroupIndex));
    }

    public void fireDownloadCompleted(final aed dataSpec, final int trackType, final int dataType,
                                      final long elapsedRealtimeMs, final int trackSelectionReason, final qc format,
                                      final long mediaStartTimeMs, final long mediaEndTimeMs, final long loadDurationMs,
                                      final long bytesLoaded, final int mediaPeriodIndex, final int trackGroupIndex) {
        // Besides the trackType and dataType swap, elapsedRealtimeMs moves from before
        // trackSelectionReason to after mediaEndTimeMs in the listener call.
        fire(streamingEventListeners, l -> l.onLoadCompleted(dataSpec, dataType, trackType, trackSelectionReason,
                format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded,
                mediaPeriodIndex, trackGroupIndex));
    }

    public void fireDownloadCanceled(final aed dataSpec, final int trackType, final int dataType,
                                     final long elapsedRealtimeMs, final int trackSelectionReason, final qc format,
                                     final long mediaStartTimeMs, final long mediaEndTimeMs, final long loadDurationMs,
                                     final long bytesLoaded, final int mediaPeriodIndex, final int trackGroupIndex) {
        // Reorders arguments exactly as fireDownloadCompleted does.
        fire(streamingEventListeners, l -> l.onLoadCanceled(dataSpec, dataType, trackType, trackSelectionReason,
                format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded,
                mediaPeriodIndex, trackGroupIndex));
    }

    public void fireDownloadError(final aed dataSpec, final int trackType, final int dataType,
                                  final long elapsedRealtimeMs, final int trackSelectionReason, final qc format,
                                  final long mediaStartTimeMs, final long mediaEndTimeMs, final long loadDurationMs,
                                  final long bytesLoaded, final int mediaPeriodIndex, final int trackGroupIndex,
                                  final DownloadException exception) {
        // Same reordering as fireDownloadCompleted, with the DownloadException last in both
        // orders.
        fire(streamingEventListeners, l -> l.onLoadError(dataSpec, dataType, trackType, trackSelectionReason,
                format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded,
                mediaPeriodIndex, trackGroupIndex, exception));
    }

    public void fireUpstreamDiscarded(final int trackType, final long mediaStartTimeMs, final long mediaEndTimeMs) {
        // Sends only the track type and the media time range; no data spec or format is included.
        fire(streamingEventListeners, l -> l.onUpstreamDiscarded(trackType, mediaStartTimeMs, mediaEndTimeMs));
    }
}
