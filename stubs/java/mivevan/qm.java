// Stand-in for the media engine's Player (obfuscated name qm).
package mivevan;

public interface qm {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int DISCONTINUITY_REASON_SEEK = 1;
    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    /** getCurrentTimeline */
    qt a_7();

    /** getCurrentPeriodIndex */
    int e_2();

    /** EventListener */
    interface b {
        void onTimelineChanged(qt timeline, Object manifest, int reason);

        void onTracksChanged(yt trackGroups, adl trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(ql playbackParameters);

        void onSeekProcessed();

        void onPlayerError(pw error);

        void onPeriodPrepared(yd mediaPeriod, adl trackSelections);

        void onFullyBuffered();
    }

    /** DefaultEventListener: every callback does nothing. */
    abstract class a implements qm.b {
        @Override
        public void onTimelineChanged(qt timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(yt trackGroups, adl trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(ql playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onPlayerError(pw error) {
        }

        @Override
        public void onPeriodPrepared(yd mediaPeriod, adl trackSelections) {
        }

        @Override
        public void onFullyBuffered() {
        }
    }
}
