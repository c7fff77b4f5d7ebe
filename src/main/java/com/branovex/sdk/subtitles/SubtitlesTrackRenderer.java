package com.branovex.sdk.subtitles;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.ViewScanner;
import com.branovex.utils.Log;

import mivevan.abu;
import mivevan.pt;
import mivevan.pw;
import mivevan.qc;
import mivevan.qd;
import mivevan.qp;

import java.util.Collection;

/**
 * Feeds subtitle samples from the player into a SubtitleParserHelper and keeps a SubtitlesView
 * showing the result. onEnabled starts a "textParser" thread and helper and binds them to the
 * view; onDisabled unbinds the view and disposes both. Each render call, only in state 2, first
 * updates the view with the playback position, then reads at most one sample into a free helper
 * buffer, tags it with the directory part of the current subtitle track URL, enqueues it, and
 * passes the position to the helper. When the player's component views change, setView moves the
 * binding to the new view.
 */
class SubtitlesTrackRenderer extends pt implements Handler.Callback, PlayerControllerPlugin.ComponentViewListener, SubtitlesStyleObserver {

    /**
     * Shared static capabilities that both supportsFormat methods delegate to.
     */
    public static qp RENDERER_CAPABILITIES = new SubtitlesRendererCapabilities();
    private static final String TAG = "SubtitlesTrackRenderer";

    private final PlayerController playerController;
    private final Handler textRendererHandler;
    private final qd formatHolder;
    /**
     * Set only between onEnabled and onDisabled; render, onDisabled and setView dereference it
     * without a null check and so rely on being called while enabled.
     */
    private SubtitleParserHelper parserHelper;
    private HandlerThread parserThread;

    /**
     * Decides whether setView must move the helper binding or just store the view for onEnabled to
     * bind later.
     */
    private boolean enabled;
    /**
     * Set once an end-of-stream buffer is read, after which render stops reading input;
     * onPositionReset clears it so a seek resumes reading.
     */
    private boolean inputStreamEnded;
    private SubtitlesView view;

    public SubtitlesTrackRenderer(SubtitlesView view, Looper textRendererLooper, PlayerController player) {
        // text track
        super(3);
        this.view = view;
        // The handler runs on the caller's looper and is passed to each new SubtitleParserHelper;
        // handleMessage returns false, so no message is consumed here.
        textRendererHandler = new Handler(textRendererLooper, this);
        playerController = player;
        formatHolder = new qd();
        enabled = false;
    }

    private void setView(SubtitlesView view) {
        // Rebinding the same view would detach and reattach it for nothing.
        if (this.view == view) {
            return;
        }

        if (enabled) {
            // The old view loses its helper and image pool and is redrawn so stale subtitles
            // disappear before the new view takes over.
            if (this.view != null) {
                this.view.setJNIHelper(null);
                this.view.setImagePool(null);
                this.view.postInvalidate();
            }

            this.view = view;

            if (this.view != null) {
                this.view.setJNIHelper(parserHelper);
                this.view.setImagePool(parserHelper.imagePool());
            }
        } else {
            this.view = view;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean isEnded() {
        // Reported unconditionally, independent of inputStreamEnded.
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onComponentViewsChanged(PlayerController playerController) {
        setView((SubtitlesView) playerController.getComponentView(R.id.presto_branovex_subtitles_view));
    }

    @Override
    public void onDisabled() {
        if (view != null) {
            view.setJNIHelper(null);
            view.setImagePool(null);
            view.postInvalidate();
        }
        enabled = false;
        // The helper is disposed before its thread quits; quitSafely on API 18 and later still
        // runs messages already due, while quit on older versions drops pending ones.
        parserHelper.disposeWhenReady();
        parserHelper = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            parserThread.quitSafely();
        } else {
            parserThread.quit();
        }
        parserThread = null;
        super.onDisabled();
    }

    @Override
    public void onEnabled(boolean joining) {
        super.onEnabled(joining);
        parserThread = new HandlerThread("textParser");
        // The thread must be started before getLooper is used to build the helper.
        parserThread.start();
        parserHelper = new SubtitleParserHelper(parserThread.getLooper(), textRendererHandler);
        enabled = true;

        if(view != null){
            view.setJNIHelper(parserHelper);
            view.setImagePool(parserHelper.imagePool());
        }
    }

    @Override
    public void onPositionReset(long positionUs, boolean joining) {
        inputStreamEnded = false;
        if (parserHelper != null) {
            // A seek discards the helper's pending state so old cues are not shown at the new
            // position.
            parserHelper.flush();
        }
    }

    @Override
    public void onStreamChanged(qc[] formats, long offsetUs) {
        if (parserHelper != null) {
            // Only the first format of the new stream is passed to the parser.
            parserHelper.setFormat(formats[0]);
        }
    }

    @Override
    public void onStyleChange(SubtitlesStyle subtitlesStyle) {
        if (view != null) {
            view.onStyleChange(subtitlesStyle);
        }
    }

    @Override
    public void render(long positionUs, long deltaRealtimeUs) {

        // only render while started
        if (getState() != 2) {
            return;
        }

        if (view != null) {
            view.update(positionUs);
        } else {
            Log.w(TAG, "No SubtitlesView set to render");
        }

        if (inputStreamEnded)
            return;

        // A null buffer means the helper has none free, so no read happens this call but the
        // position is still updated.
        abu buffer = parserHelper.dequeueInputBuffer();
        if (buffer != null) {
            // Stays empty unless a buffer was read and the track has a URL containing a slash.
            String url = "";
            buffer.clear();
            int result = readSource(formatHolder, buffer, false);
            // -4: a buffer was read
            if (result == -4) {
                if (buffer.isEndOfStream()) {
                    inputStreamEnded = true;
                } else {
                    // Non-final buffers take their subsample offset from the format holder and are
                    // flipped for reading.
                    buffer.subsampleOffsetUs = formatHolder.a.a_8;
                    buffer.flip();
                }

                SubtitleTrack subtitleTrack = playerController.getSubtitleTrack();
                if (subtitleTrack != null) {
                    url = subtitleTrack.getUrl();
                    if (url != null) {
                        // Keeps the part before the last slash, e.g. "a/b/sub.vtt" gives "a/b"; a
                        // URL without a slash gives "".
                        url = url.lastIndexOf("/") >= 0 ? url.substring(0, url.lastIndexOf("/")) : "";
                    }
                }

                if (url == null)
                    url = "";
            }

            // The buffer is always handed back; the last argument tells the helper whether it
            // holds data read this call.
            parserHelper.enqueueInputBuffer(buffer, url, result == -4);
        }

        parserHelper.updatePlayerPosition(positionUs);
    }

    @Override
    public Collection<Pair<Integer, View>> scanComponentViews(ViewGroup viewGroup) {
        // Finds the SubtitlesView by its resource id so the player can report it through
        // onComponentViewsChanged.
        return ViewScanner.scanComponentView(viewGroup, R.id.presto_branovex_subtitles_view, SubtitlesView.class);
    }

    @Override
    public final int supportsFormat(qc format) throws pw {
        return RENDERER_CAPABILITIES.supportsFormat(format);
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() {
        return RENDERER_CAPABILITIES.supportsMixedMimeTypeAdaptation();
    }

}
