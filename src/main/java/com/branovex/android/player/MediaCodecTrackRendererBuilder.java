/*
 * Builds audio and video renderers for a plugin type, with subclasses deciding which types they
 * support, whether they are the default and which DRM session manager to use. createRenderer
 * checks support, obtains one session manager, then wires the controller's context, codec
 * selector, main handler and player listeners into the matching renderer. getRendererCapabilities
 * builds a throwaway renderer with a default codec selector, a stub session manager and no
 * controller, handler or listeners, only to answer capability queries. Both paths return null for
 * an unsupported type or for any type other than Audio and Video.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import mivevan.agc;
import mivevan.pt;
import mivevan.qp;
import mivevan.ra;
import mivevan.rk;
import mivevan.rz;
import mivevan.sa;
import mivevan.sb;
import mivevan.se;
import mivevan.wa;

abstract class MediaCodecTrackRendererBuilder implements TrackRendererPlugin.TrackRendererBuilder {

    @Override
    public abstract boolean isTypeSupported(TrackRendererPlugin.Type type, DrmConfiguration drmConfiguration);


    @Override
    public abstract boolean isDefault();

    @Override
    public TrackRendererPlugin.TrackRendererContainer createRenderer(TrackRendererPlugin.Type type,
                                                                     PlayerController controller,
                                                                     DrmConfiguration drmConfiguration) throws BranovexPlayerException {

        // Checked before createSessionManager, so an unsupported type returns null without
        // building any DRM state.
        if (!isTypeSupported(type, drmConfiguration)) {
            return null;
        }

        // One session manager is created per call and handed to whichever renderer the switch
        // builds; a subclass may throw here.
        sb<se> drmSessionManager = createSessionManager(controller, drmConfiguration, type);

        // Only Audio and Video produce a container; any other type falls through to null even when
        // isTypeSupported accepted it.
        switch (type) {
            case Audio:
                return new TrackRendererPlugin.TrackRendererContainer(createAudioRenderer(controller.getContext(),
                        controller.getMediaCodecSelector(), drmSessionManager, drmConfiguration,
                        controller.getMainHandler(),
                        new AudioTrackListener(controller.getPlayerListeners())), null);
            case Video:
                return new TrackRendererPlugin.TrackRendererContainer(createVideoRenderer(controller.getContext(),
                        controller.getMediaCodecSelector(), drmSessionManager, drmConfiguration,
                        controller.getMainHandler(),
                        new VideoTrackListener(controller.getPlayerListeners()), controller), null);

            default:
                return null;
        }
    }

    @Override
    public qp getRendererCapabilities(
            Context context, TrackRendererPlugin.Type type, DrmConfiguration configuration) {
        if (!isTypeSupported(type, configuration)) {
            return null;
        }
        switch (type) {
            case Video:
                // A null controller is passed here, so pushBlackScreenOnDispose stays false for
                // capability renderers.
                return createVideoRenderer(context, new DefaultMediaCodecSelector(), new DummyDrmSessionManager(), configuration, null, null, null);
            case Audio:
                return createAudioRenderer(context, new DefaultMediaCodecSelector(), new DummyDrmSessionManager(), configuration, null, null);
        }
        return null;
    }

    /**
     * Creates the {@link sb} which provides the DRM sessions for this renderer.
     */
    protected abstract sb<se> createSessionManager(PlayerController controller, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws BranovexPlayerException;


    /**
     * The call throws only when the device API level is below minApiLevel.
     */
    void checkApiLevel(int minApiLevel) throws BranovexPlayerException {
        // For example, minApiLevel 21 on a device reporting 19 throws with the message "Expected
        // Android API 21 but found 19"; equal or higher levels pass.
        if (Build.VERSION.SDK_INT < minApiLevel) {
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_API_MISMATCH, "Expected Android API " + minApiLevel + " but found " + Build.VERSION.SDK_INT, null);
        }
    }

    private pt createAudioRenderer(Context context, wa mediaCodecSelector, sb<se> drmSessionManager, DrmConfiguration configuration, Handler eventHandler, ra audioTrackListener) {
        // Clear samples play without keys when no DRM configuration is given or when the
        // configuration allows it; audio capabilities come from the AudioCapabilitiesManager
        // instance for this context.
        rk audioTrackRenderer = new rk(context, mediaCodecSelector, drmSessionManager,
                configuration == null || configuration.playClearSamplesWithoutKeys, eventHandler, audioTrackListener,
                AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
        return audioTrackRenderer;
    }

    private pt createVideoRenderer(Context context, wa mediaCodecSelector, sb<se> drmSessionManager, DrmConfiguration configuration, Handler eventHandler, agc videoTrackListener, PlayerController controller) {
        // Stays false unless both the controller and its player config are present, which is never
        // the case on the capability path.
        boolean pushBlackScreenOnDispose = false;
        if (controller != null) {
            PlayerConfig playerConfig = controller.getPlayerConfig();
            if (playerConfig != null) {
                pushBlackScreenOnDispose = playerConfig.pushBlackScreenOnDispose;
            }
        }
        ExtendedMediaCodecVideoTrackRenderer videoTrackRenderer = new ExtendedMediaCodecVideoTrackRenderer(context,
                mediaCodecSelector, 5000L, drmSessionManager, configuration == null || configuration.playClearSamplesWithoutKeys,
                eventHandler, videoTrackListener, 50, pushBlackScreenOnDispose);
        return videoTrackRenderer;
    }


    /**
     * This class is only used to create dummy renderers to query the capabilities.
     */
    class DummyDrmSessionManager implements sb<se> {

        private DummyDrmSessionManager() {}

        @Override
        public sa<se> acquireSession(Looper playbackLooper, rz drmInitData) {
            // No session is ever handed out, although canAcquireSession answers true for any init
            // data and releaseSession does nothing.
            return null;
        }

        @Override
        public boolean canAcquireSession(rz drmInitData) {
            return true;
        }

        @Override
        public void releaseSession(sa<se> drmSession) {

        }
    }

}
