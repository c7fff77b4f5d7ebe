/*
 * Keeps one process-wide holder of the current audio capabilities. The first getInstance call
 * builds a qy receiver on the application context and reads its initial qx value. Later
 * onAudioCapabilitiesChanged callbacks overwrite that value, and getAudioCapabilities returns it.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.PlayerSDK;

import mivevan.qx;
import mivevan.qy;

/**
 * Manages the AudioCapabilities for the video player
 */
public class AudioCapabilitiesManager implements qy.c {


    private static AudioCapabilitiesManager instance;
    private qy audioCapabilitiesReceiver;
    private qx audioCapabilities;


    private AudioCapabilitiesManager(Context context) {
        // A null context falls back to the SDK-wide context.
        if (context == null) {
            context = PlayerSDK.getContext();
        }
        audioCapabilitiesReceiver = new qy(context.getApplicationContext(), this);
        audioCapabilities = audioCapabilitiesReceiver.a();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static AudioCapabilitiesManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioCapabilitiesManager(context);
        }
        return instance;
    }

    public qx getAudioCapabilities() {
        return audioCapabilities;
    }

    @Override
    public void onAudioCapabilitiesChanged(qx audioCapabilities) {
        this.audioCapabilities = audioCapabilities;
    }
}
