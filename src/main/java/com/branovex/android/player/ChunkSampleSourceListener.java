/*
 * Relays load and format events from the media source to the PlayerController and its player
 * listeners. Download start, completion, cancel, error and upstream-discard callbacks each convert
 * mediaLoadData.b with convertTrackTypeToSourceId before firing the matching listener method.
 * Format changes go straight to videoFormatChange or audioFormatChange, and a format arriving with
 * track type 0 first passes through deriveVideoFormat, which trims its codec list. Load errors
 * caused by ConnectivityRegainedException are dropped, and the period lifecycle and
 * reading-started callbacks do nothing.
 */
package com.branovex.android.player;

import com.branovex.android.network.ConnectivityRegainedException;
import com.branovex.android.player.exceptions.DownloadException;

import mivevan.afc;
import mivevan.qc;
import mivevan.ye;
import mivevan.yf;

import java.io.IOException;

class ChunkSampleSourceListener implements yf {

    private final PlayerController playerController;

    ChunkSampleSourceListener(final PlayerController playerController) {
        this.playerController = playerController;
    }

    // Maps the load event track type to the source id used by the player listeners
    private int convertTrackTypeToSourceId(int trackType) {
        // For example, track type 2 yields source id 0 and type 1 yields 1, so the first two
        // values swap while 3 and 4 shift down by one.
        switch (trackType) {
            case 1:
                return 1;
            case 2:
                return 0;
            case 3:
                return 2;
            case 4:
                return 3;
            // Every other type, including 0, becomes -1, so load events for track type 0 reach the
            // listeners with source id -1.
            default:
                return -1;
        }
    }


    @Override
    public void onDownstreamFormatChanged(int windowIndex, ye.a mediaPeriodId, yf.c mediaLoadData) {

        // Dispatch uses the raw track type, not the converted source id: 0 and 2 both report a
        // video format change, 1 reports an audio one, and other types are ignored.
        switch (mediaLoadData.b) {
            case 0:
                // Type 0 checks for a missing format here because deriveVideoFormat reads the
                // codec string from it.
                if (mediaLoadData.a_4 != null) {
                    playerController.videoFormatChange(deriveVideoFormat(mediaLoadData.a_4), mediaLoadData.c, mediaLoadData.a_6);
                }
                break;
            case 1:
                playerController.audioFormatChange(mediaLoadData.a_4, mediaLoadData.c, mediaLoadData.a_6);
                break;
            case 2:
                playerController.videoFormatChange(mediaLoadData.a_4, mediaLoadData.c, mediaLoadData.a_6);
                break;
            default:
                break;
        }
    }


    /**
     * Makes sure that we only set the codec information related to the current video track in the format.
     */
    private qc deriveVideoFormat(qc format) {
        String codecs = null;
        if (format.c_2 != null) {
            // The pattern splits on commas with optional spaces around them and on trailing
            // whitespace, so "avc1.4d401f , mp4a.40.2 " gives the two entries "avc1.4d401f" and
            // "mp4a.40.2".
            String[] codecsArray = format.c_2.split("(\\s*,\\s*)|(\\s*$)"); // Treat the codec string as a list of values.
            StringBuilder resultBuilder = new StringBuilder();
            for (String codec : codecsArray) {
                // Entries for which afc.c returns 2 are joined back with bare commas; all others
                // are dropped.
                if (afc.c(codec) == 2) {
                    if (resultBuilder.length() > 0) {
                        resultBuilder.append(",");
                    }
                    resultBuilder.append(codec);
                }
            }
            codecs = resultBuilder.toString();
        }
        // A format with no codec string, or one where no entry passed the filter, is returned
        // untouched rather than given an empty codec list.
        if (codecs == null || codecs.isEmpty()) {
            return format;
        } else {
            // Otherwise a new format is built from the filtered codec string and afc.c_2 of it,
            // with the remaining arguments taken from the original format.
            return qc.a(format.a, afc.c_2(codecs), codecs, format.c, format.d_2, format.e_2, format.f
                            , format.a_9,
                    format.a_6, format.a_7);
        }
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, ye.a mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, ye.a mediaPeriodId) {

    }

    @Override
    public void onLoadStarted(int windowIndex, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData) {
        // Only the track type is converted; every other argument is forwarded as received.
        playerController.getPlayerListeners().fireDownloadStarted(loadEventInfo.a, convertTrackTypeToSourceId(mediaLoadData.b), mediaLoadData.a
                , mediaLoadData.c, mediaLoadData.a_4, mediaLoadData.a_6
                , mediaLoadData.b_3, loadEventInfo.a_7, loadEventInfo.b_3);
    }

    @Override
    public void onLoadCompleted(int t, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData) {
        // Completion and cancellation pass identical argument lists to their listener methods.
        playerController.getPlayerListeners().fireDownloadCompleted(loadEventInfo.a, convertTrackTypeToSourceId(mediaLoadData.b), mediaLoadData.a
                , loadEventInfo.c, mediaLoadData.c, mediaLoadData.a_4
                , mediaLoadData.a_6, mediaLoadData.b_3, loadEventInfo.a_6, loadEventInfo.b, loadEventInfo.a_7, loadEventInfo.b_3);
    }

    @Override
    public void onLoadCanceled(int t, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData) {
        playerController.getPlayerListeners().fireDownloadCanceled(loadEventInfo.a, convertTrackTypeToSourceId(mediaLoadData.b), mediaLoadData.a
                , loadEventInfo.c, mediaLoadData.c, mediaLoadData.a_4
                , mediaLoadData.a_6, mediaLoadData.b_3, loadEventInfo.a_6, loadEventInfo.b, loadEventInfo.a_7, loadEventInfo.b_3);
    }

    @Override
    public void onLoadError(int t, ye.a mediaPeriodId, yf.b loadEventInfo, yf.c mediaLoadData, IOException e, boolean b) {
        // A ConnectivityRegainedException ends here, so listeners get no download error for it.
        if (e instanceof ConnectivityRegainedException)
            return;

        // The exception keeps the raw track type, while the listener call below receives the
        // converted source id.
        final DownloadException downloadException = new DownloadException(mediaLoadData.b, e);
        playerController.getPlayerListeners().fireDownloadError(loadEventInfo.a, convertTrackTypeToSourceId(mediaLoadData.b), mediaLoadData.a
                , loadEventInfo.c, mediaLoadData.c, mediaLoadData.a_4
                , mediaLoadData.a_6, mediaLoadData.b_3, loadEventInfo.a_6, loadEventInfo.b, loadEventInfo.a_7, loadEventInfo.b_3, downloadException);
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, ye.a mediaPeriodId, yf.c mediaLoadData) {
        playerController.getPlayerListeners().fireUpstreamDiscarded(convertTrackTypeToSourceId(mediaLoadData.b), mediaLoadData.a_6, mediaLoadData.b_3);
    }

    @Override
    public void onReadingStarted(int windowIndex, ye.a mediaPeriodId) {

    }
}
